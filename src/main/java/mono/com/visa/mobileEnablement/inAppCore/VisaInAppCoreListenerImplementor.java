/*
 * Connects a two-method Java listener interface to managed Mono code. The initialization failure
 * and success callbacks each pass both arguments to a native method, which is bound by the
 * registration string built at class load. The constructor activates the managed peer only for
 * exact instances, and a lazily created list keeps objects reachable for the runtime until it
 * clears them.
 */
package mono.com.visa.mobileEnablement.inAppCore;

public class VisaInAppCoreListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
{
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// Two newline-separated entries, one for each native method below. Each entry's name and
		// signature must match its native declaration, or the call cannot be bound.
		__md_methods = 
			"n_initializationFailure:(Lcom/pelvinex/mobileEnablement/inAppCore/VisaInAppCoreInterface;Lcom/pelvinex/mobileEnablement/inAppCore/VICError;)V:GetInitializationFailure_Lcom_pelvinex_mobileEnablement_inAppCore_VisaInAppCoreInterface_Lcom_pelvinex_mobileEnablement_inAppCore_VICError_Handler:Com.Visa.MobileEnablement.InAppCore.IVisaInAppCoreListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationSuccess:(Lcom/pelvinex/mobileEnablement/inAppCore/VisaInAppCoreInterface;Lcom/pelvinex/mobileEnablement/inAppCore/VICInitResponse;)V:GetInitializationSuccess_Lcom_pelvinex_mobileEnablement_inAppCore_VisaInAppCoreInterface_Lcom_pelvinex_mobileEnablement_inAppCore_VICInitResponse_Handler:Com.Visa.MobileEnablement.InAppCore.IVisaInAppCoreListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.InAppCore.IVisaInAppCoreListenerImplementor, UWCU.Mobile.AndroidApp", VisaInAppCoreListenerImplementor.class, __md_methods);
	}
	
	
	public VisaInAppCoreListenerImplementor ()
	{
		super ();
		// A subclass instance fails this exact-class check and skips activation, so only direct
		// instances are tied to the managed type registered in the static block.
		if (getClass () == VisaInAppCoreListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.InAppCore.IVisaInAppCoreListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}
	
	
	@Override
	public void initializationFailure (com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface viaci, com.pelvinex.mobileEnablement.inAppCore.VICError e)
	{
		// Forwards both arguments as received; no checks happen on the Java side before the native
		// call.
		n_initializationFailure (viaci, e);
	}
	
	private native void n_initializationFailure (com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface viaci, com.pelvinex.mobileEnablement.inAppCore.VICError e);
	
	
	@Override
	public void initializationSuccess (com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface viaci, com.pelvinex.mobileEnablement.inAppCore.VICInitResponse response)
	{
		n_initializationSuccess (viaci, response);
	}
	
	private native void n_initializationSuccess (com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface viaci, com.pelvinex.mobileEnablement.inAppCore.VICInitResponse response);
	
	/**
	 * Stays null until monodroidAddReference first runs. Objects added to it stay reachable until
	 * monodroidClearReferences empties the list.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
