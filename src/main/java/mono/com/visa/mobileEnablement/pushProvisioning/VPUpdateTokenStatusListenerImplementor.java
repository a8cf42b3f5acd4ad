/*
 * Bridges the token-status update listener from Java to a managed peer through the Mono runtime.
 * Class loading registers the native method table, the constructor activates the managed peer, and
 * each callback forwards to its native twin. The success callback carries only the interface
 * argument, and the failure callback also carries an error object. A lazily created list keeps
 * referenced Java objects alive for the peer.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

public class VPUpdateTokenStatusListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The success entry's signature lists a single parameter, which matches the one-argument
		// native method below; a signature that disagrees with the declared native method would
		// fail to bind.
		__md_methods = 
			"n_updateTokenStatusFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetUpdateTokenStatusFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPUpdateTokenStatusListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_updateTokenStatusSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;)V:GetUpdateTokenStatusSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPUpdateTokenStatusListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		// Registration happens at class initialization, before any instance can be built or
		// called.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.PushProvisioning.IVPUpdateTokenStatusListenerImplementor, UWCU.Mobile.AndroidApp", VPUpdateTokenStatusListenerImplementor.class, __md_methods);
	}


	public VPUpdateTokenStatusListenerImplementor ()
	{
		super ();
		// The exact-class check stops activation when a subclass is being constructed; only a
		// direct instance gets a parameterless managed peer here.
		if (getClass () == VPUpdateTokenStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.PushProvisioning.IVPUpdateTokenStatusListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}


	public void updateTokenStatusFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		// Passes the interface and error through unchanged.
		n_updateTokenStatusFailure (p0, p1);
	}

	private native void n_updateTokenStatusFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	public void updateTokenStatusSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0)
	{
		// Takes no response object, unlike the other success callbacks in these listeners.
		n_updateTokenStatusSuccess (p0);
	}

	private native void n_updateTokenStatusSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0);


	/**
	 * Created on the first add rather than at construction.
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
		// Skips the clear when no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
