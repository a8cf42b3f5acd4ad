/*
 * Routes token-details callbacks from Java code to a managed peer object through the Mono runtime.
 * Loading the class registers a table of native methods with the runtime, and the constructor then
 * binds each new Java instance to its managed counterpart. Each public callback passes its two
 * arguments unchanged to a native method that the runtime resolves from that table. A reference
 * list holds extra Java objects that the peer must keep reachable.
 */
package mono.com.visa.mobileEnablement.pushProvisioning;

public class VPTokenDetailsListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry ends in a newline and gives the native method name, its JNI signature, the
		// managed handler to bind and the managed invoker type, split by colons; the final empty
		// string only closes the concatenation.
		__md_methods = 
			"n_getTokenDetailsFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPError;)V:GetGetTokenDetailsFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPTokenDetailsListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_getTokenDetailsSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/pushProvisioning/VPTokenDetailsResponse;)V:GetGetTokenDetailsSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPTokenDetailsResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVPTokenDetailsListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		// Runs once when the class is initialized, so the table is registered before any
		// constructor or callback can execute.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.PushProvisioning.IVPTokenDetailsListenerImplementor, UWCU.Mobile.AndroidApp", VPTokenDetailsListenerImplementor.class, __md_methods);
	}


	public VPTokenDetailsListenerImplementor ()
	{
		super ();
		// Activates a managed peer only for an exact instance of this class, so construction of a
		// subclass skips it; the empty signature and empty argument array request a parameterless
		// managed constructor.
		if (getClass () == VPTokenDetailsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.PushProvisioning.IVPTokenDetailsListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}


	public void getTokenDetailsFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1)
	{
		// Forwards both arguments as they are, with no null check or conversion here.
		n_getTokenDetailsFailure (p0, p1);
	}

	private native void n_getTokenDetailsFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPError p1);


	public void getTokenDetailsSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse p1)
	{
		// Hands the response object to native code unchanged; the failure path above takes an
		// error object instead.
		n_getTokenDetailsSuccess (p0, p1);
	}

	private native void n_getTokenDetailsSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface p0, com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse p1);


	/**
	 * Stays null until the first add, so an instance that never stores a reference allocates no
	 * list.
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
		// The null check covers a clear that comes before any add; clearing empties the list but
		// keeps it for later adds.
		if (refList != null)
			refList.clear ();
	}
}
