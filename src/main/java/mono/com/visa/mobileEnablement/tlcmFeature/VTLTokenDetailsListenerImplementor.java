/*
 * Routes the outcome of a token details listing from a Java listener interface to managed Mono
 * code. Class loading registers the native callback table, and constructing this exact class
 * activates its managed counterpart. listTokenDetailsSuccess and listTokenDetailsFailure each hand
 * their arguments straight to a native method that the runtime bound from that table. The
 * reference list methods pin Java objects for the managed peer until it clears them.
 */
package mono.com.visa.mobileEnablement.tlcmFeature;

public class VTLTokenDetailsListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
{
/** @hide */
	public static final String __md_methods;
	// Registers the managed peer type and its native callbacks with the Mono runtime.
	static {
		// There are two newline-terminated entries, one per native method, each in the form
		// name:JNI signature:handler getter:invoker type; the success and failure signatures
		// differ only in the model class of their second argument.
		__md_methods = 
			"n_listTokenDetailsFailure:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;Lcom/pelvinex/mobileEnablement/tlcmFeature/model/VTLError;)V:GetListTokenDetailsFailure_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Lcom_pelvinex_mobileEnablement_tlcmFeature_model_VTLError_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLTokenDetailsListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_listTokenDetailsSuccess:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;Lcom/pelvinex/mobileEnablement/tlcmFeature/model/VTLTokenDetailsResponse;)V:GetListTokenDetailsSuccess_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Lcom_pelvinex_mobileEnablement_tlcmFeature_model_VTLTokenDetailsResponse_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLTokenDetailsListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.TlcmFeature.IVTLTokenDetailsListenerImplementor, UWCU.Mobile.AndroidApp", VTLTokenDetailsListenerImplementor.class, __md_methods);
	}


	public VTLTokenDetailsListenerImplementor ()
	{
		super ();
		// Only create the managed counterpart when this exact type is instantiated from Java.
		if (getClass () == VTLTokenDetailsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.TlcmFeature.IVTLTokenDetailsListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}


	public void listTokenDetailsFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError e)
	{
		// Nothing is checked here, so a null argument reaches the managed handler as is.
		n_listTokenDetailsFailure (vtlcmi, e);
	}

	private native void n_listTokenDetailsFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError e);


	public void listTokenDetailsSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse response)
	{
		n_listTokenDetailsSuccess (vtlcmi, response);
	}

	private native void n_listTokenDetailsSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse response);

	/**
	 * Stays null until monodroidAddReference first runs.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing before any add does nothing, and clearing keeps the list allocated for later
		// adds.
		if (refList != null)
			refList.clear ();
	}
}
