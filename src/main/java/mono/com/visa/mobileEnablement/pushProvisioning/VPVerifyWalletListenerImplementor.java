/*
 * Connects the wallet-verification listener to a managed peer so that Java callers reach managed
 * handlers. The static block registers the pair of native methods with the Mono runtime, the
 * constructor creates the managed peer for direct instances, and each public callback forwards its
 * arguments to the matching native method. Results come back as either a verify-wallet response or
 * an error object. The reference list lets the runtime pin Java objects for as long as the peer
 * needs them.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

public class VPVerifyWalletListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// One newline-terminated entry per native method: name, JNI signature, handler name and
		// invoker type, joined by colons.
		__md_methods = 
			"n_verifyWalletFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetVerifyWalletFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPVerifyWalletListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_verifyWalletSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPVerifyWalletResponse;)V:GetVerifyWalletSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPVerifyWalletResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPVerifyWalletListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		// Ties this Java class to its managed type name so that the runtime can find handlers for
		// the native methods listed above.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.PushProvisioning.IVPVerifyWalletListenerImplementor, UWCU.Mobile.AndroidApp", VPVerifyWalletListenerImplementor.class, __md_methods);
	}


	public VPVerifyWalletListenerImplementor ()
	{
		super ();
		// Subclass construction skips this so that activation happens only for an instance of this
		// exact class, using no constructor arguments.
		if (getClass () == VPVerifyWalletListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.PushProvisioning.IVPVerifyWalletListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}


	public void verifyWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		// Forwards without inspecting the error; any handling lives in the managed handler.
		n_verifyWalletFailure (p0, p1);
	}

	private native void n_verifyWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	public void verifyWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse p1)
	{
		// Delivers the response object exactly as received.
		n_verifyWalletSuccess (p0, p1);
	}

	private native void n_verifyWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse p1);


	/**
	 * Lazily allocated; holds strong references only until cleared.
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
		// Clearing drops the held references but keeps the list object for reuse.
		if (refList != null)
			refList.clear ();
	}
}
