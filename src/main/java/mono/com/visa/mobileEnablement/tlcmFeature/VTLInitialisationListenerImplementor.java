/*
 * Bridges initialisation success and failure callbacks from a Java listener interface into managed
 * Mono code. The static block registers the class and its native method table before any instance
 * exists. The constructor activates the managed peer. Each public callback passes its two
 * arguments unchanged to a native method that is bound to a managed handler. The refList methods
 * let the managed side pin Java objects to this peer and release them later.
 */
package mono.com.visa.mobileEnablement.tlcmFeature;

public class VTLInitialisationListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
{
/** @hide */
	public static final String __md_methods;
	// Registers the managed peer type and its native callbacks with the Mono runtime.
	static {
		// Each newline-ended entry joins with colons a native method name, its JNI signature, the
		// managed handler getter and the invoker type; the trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_initialisationFailure:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;Lcom/pelvinex/mobileEnablement/tlcmFeature/model/VTLError;)V:GetInitialisationFailure_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Lcom_pelvinex_mobileEnablement_tlcmFeature_model_VTLError_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLInitialisationListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initialisationSuccess:(Lcom/pelvinex/mobileEnablement/tlcmFeature/VisaTLCMInterface;Lcom/pelvinex/mobileEnablement/tlcmFeature/model/VTLInitResponse;)V:GetInitialisationSuccess_Lcom_pelvinex_mobileEnablement_tlcmFeature_VisaTLCMInterface_Lcom_pelvinex_mobileEnablement_tlcmFeature_model_VTLInitResponse_Handler:Com.Visa.MobileEnablement.TlcmFeature.IVTLInitialisationListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		// Entry names and signatures must match the private native declarations below for the
		// runtime to bind them.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.TlcmFeature.IVTLInitialisationListenerImplementor, UWCU.Mobile.AndroidApp", VTLInitialisationListenerImplementor.class, __md_methods);
	}


	public VTLInitialisationListenerImplementor ()
	{
		super ();
		// Only create the managed counterpart when this exact type is instantiated from Java.
		if (getClass () == VTLInitialisationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.TlcmFeature.IVTLInitialisationListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}


	public void initialisationFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError e)
	{
		n_initialisationFailure (vtlcmi, e);
	}

	private native void n_initialisationFailure (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError e);


	public void initialisationSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse response)
	{
		n_initialisationSuccess (vtlcmi, response);
	}

	private native void n_initialisationSuccess (com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface vtlcmi, com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse response);

	/**
	 * Created on first add and kept afterwards; it holds each added object, duplicates included,
	 * strongly reachable from this peer until cleared.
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
		if (refList != null)
			refList.clear ();
	}
}
