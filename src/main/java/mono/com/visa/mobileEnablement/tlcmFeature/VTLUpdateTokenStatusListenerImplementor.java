/*
 * Delivers the result of a token status update from a Java listener interface to managed Mono
 * code. The static initializer registers the class with its native method table, and the
 * constructor activates the managed peer only for this exact class. Both public callbacks forward
 * directly to their native counterparts. refList, filled and emptied by the two monodroid methods,
 * keeps referenced objects reachable for the managed side.
 */
package mono.com.visa.mobileEnablement.tlcmFeature;

public class VTLUpdateTokenStatusListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
{
/** @hide */
	public static final String __md_methods;
	// Registers the managed peer type and its native callbacks with the Mono runtime.
	static {
		// Unlike the failure entry, the success entry's signature takes only the interface object,
		// matching the one-argument native method, so the two must be changed together.
		__md_methods = 
			"n_updateTokenStatusFailure:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;Lcom/pelvinex/mobileEnablement/tlcmFeature/model/VTLError;)V:GetUpdateTokenStatusFailure_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Lcom_pelvinex_mobileEnablement_tlcmFeature_model_VTLError_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLUpdateTokenStatusListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_updateTokenStatusSuccess:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;)V:GetUpdateTokenStatusSuccess_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLUpdateTokenStatusListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.TlcmFeature.IVTLUpdateTokenStatusListenerImplementor, UWCU.Mobile.AndroidApp", VTLUpdateTokenStatusListenerImplementor.class, __md_methods);
	}


	public VTLUpdateTokenStatusListenerImplementor ()
	{
		super ();
		// Only create the managed counterpart when this exact type is instantiated from Java.
		if (getClass () == VTLUpdateTokenStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.TlcmFeature.IVTLUpdateTokenStatusListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}


	public void updateTokenStatusFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError e)
	{
		n_updateTokenStatusFailure (vtlcmi, e);
	}

	private native void n_updateTokenStatusFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError e);


	public void updateTokenStatusSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi)
	{
		n_updateTokenStatusSuccess (vtlcmi);
	}

	private native void n_updateTokenStatusSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi);

	/**
	 * Any object added stays reachable through this list, even if added twice, until
	 * monodroidClearReferences empties it; the list itself is never set back to null.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocation waits for the first add, so a peer that never pins an object carries no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
