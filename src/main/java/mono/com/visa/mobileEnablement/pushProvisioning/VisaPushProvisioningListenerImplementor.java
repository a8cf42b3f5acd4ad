/*
 * Exposes the main provisioning listener to Java code and routes its six callbacks to a managed
 * peer through the Mono runtime. The callbacks form three success and failure pairs:
 * initialization, supported-wallet lookup and card provisioning. Each success callback receives a
 * response type specific to its step, and each failure callback receives an error object. Class
 * initialization registers the native method table, the constructor activates the managed peer for
 * direct instances, and every public method forwards its arguments unchanged to a native method
 * resolved from that table. A lazily created list keeps extra Java objects reachable for the peer.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

public class VisaPushProvisioningListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Six newline-terminated entries, one per native method, each giving the name, JNI
		// signature, handler name and invoker type separated by colons. The entries run in
		// alphabetical order rather than in the order of the steps. Every entry must match a
		// native method declared below; otherwise that method has nothing to bind to.
		__md_methods = 
			"n_cardProvisioningFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetCardProvisioningFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_cardProvisioningSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPCardProvisioningResponse;)V:GetCardProvisioningSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPCardProvisioningResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetInitializationFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPInitResponse;)V:GetInitializationSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPInitResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_supportedWalletFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetSupportedWalletFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_supportedWalletSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPSupportedWalletResponse;)V:GetSupportedWalletSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPSupportedWalletResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		// Runs once at class initialization, so all six native methods are registered before any
		// instance exists.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerImplementor, UWCU.Mobile.AndroidApp", VisaPushProvisioningListenerImplementor.class, __md_methods);
	}


	public VisaPushProvisioningListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class triggers activation of a managed peer with a
		// parameterless constructor; subclass construction skips it.
		if (getClass () == VisaPushProvisioningListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Passes the interface and the error object straight through with no checks.
	 */
	public void cardProvisioningFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_cardProvisioningFailure (p0, p1);
	}

	private native void n_cardProvisioningFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * The card-provisioning result goes to native code as received, in a response type of its own.
	 */
	public void cardProvisioningSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse p1)
	{
		n_cardProvisioningSuccess (p0, p1);
	}

	private native void n_cardProvisioningSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse p1);


	/**
	 * Reports a failed initialization. The interface argument is forwarded along with the error,
	 * so the managed side receives both.
	 */
	public void initializationFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_initializationFailure (p0, p1);
	}

	private native void n_initializationFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * Forwards the initialization response, which is typed separately from the other two step
	 * responses.
	 */
	public void initializationSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse p1)
	{
		n_initializationSuccess (p0, p1);
	}

	private native void n_initializationSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse p1);


	/**
	 * Failure of the supported-wallet lookup uses the same error type as the other two failure
	 * callbacks.
	 */
	public void supportedWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		n_supportedWalletFailure (p0, p1);
	}

	private native void n_supportedWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	/**
	 * Hands the supported-wallet response to native code without inspecting it.
	 */
	public void supportedWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse p1)
	{
		n_supportedWalletSuccess (p0, p1);
	}

	private native void n_supportedWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse p1);


	/**
	 * Left null until the first reference is added.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocating on demand means an instance that never pins an object carries no list.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Ignores a clear that comes before any add; clearing keeps the list for later adds.
		if (refList != null)
			refList.clear ();
	}
}
