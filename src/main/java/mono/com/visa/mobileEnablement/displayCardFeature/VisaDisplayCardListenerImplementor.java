/*
 * Connects a Java listener interface to managed Mono code. Each of the six callback methods passes
 * its two arguments unchanged to a matching private native method. The managed handler for each
 * native method is named in the registration string built when the class loads. Java runs the
 * static block before any constructor or instance method, so the native methods are registered
 * before a callback can arrive. The constructor activates the managed peer for exact instances of
 * this class, and a reference list keeps Java objects reachable for the runtime until it asks for
 * them to be cleared.
 */
package mono.com.visa.mobileEnablement.displayCardFeature;

public class VisaDisplayCardListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
{
	/**
	 * Entries are separated by newlines, and each entry has four colon-separated parts: the native
	 * method name, its JNI type signature, a managed handler getter, and an invoker type with its
	 * assembly. The trailing empty string adds nothing, so the text ends with a newline.
	 */
	public static final String __md_methods;
	// Registers the native callbacks with the Mono runtime
	static {
		// Holds six entries, one for each private native method below. Each entry's name and
		// signature must match its native declaration exactly, so renaming a method or changing a
		// parameter type means changing its entry too.
		__md_methods = 
			"n_cardDetailsFailure:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/displayCardService/model/VDCError;)V:GetCardDetailsFailure_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface_Lcom_pelvinex_mobileEnablement_displayCardService_model_VDCError_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_cardDetailsSuccess:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/displayCardFeature/VDCCardDetailsResponse;)V:GetCardDetailsSuccess_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface_Lcom_pelvinex_mobileEnablement_displayCardFeature_VDCCardDetailsResponse_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationFailure:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/displayCardService/model/VDCError;)V:GetInitializationFailure_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface_Lcom_pelvinex_mobileEnablement_displayCardService_model_VDCError_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationSuccess:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/displayCardFeature/VDCInitResponse;)V:GetInitializationSuccess_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface_Lcom_pelvinex_mobileEnablement_displayCardFeature_VDCInitResponse_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_userProfileFailure:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/displayCardService/model/VDCError;)V:GetUserProfileFailure_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface_Lcom_pelvinex_mobileEnablement_displayCardService_model_VDCError_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_userProfileSuccess:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/displayCardFeature/VDCUserProfileResponse;)V:GetUserProfileSuccess_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface_Lcom_pelvinex_mobileEnablement_displayCardFeature_VDCUserProfileResponse_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		// Uses the same managed type and assembly name that the constructor passes to
		// TypeManager.Activate, so both calls refer to one managed type.
		mono.android.Runtime.register ("Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerImplementor, UWCU.Mobile.AndroidApp", VisaDisplayCardListenerImplementor.class, __md_methods);
	}
	
	
	public VisaDisplayCardListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class is activated here; for a subclass the check is
		// false and this constructor activates nothing. The empty signature and empty argument
		// array match a managed constructor that takes no arguments.
		if (getClass () == VisaDisplayCardListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCardListenerImplementor, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}
	
	
	@Override
	public void cardDetailsFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardService.model.VDCError e)
	{
		// Passes both arguments through unchanged, with no null or validity checks on the Java
		// side; the handler named in the matching registration entry receives them.
		n_cardDetailsFailure (vdci, e);
	}
	
	/**
	 * Has no Java body; it is bound to managed code by the registration in the static block, which
	 * has already run by the time any instance exists.
	 */
	private native void n_cardDetailsFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardService.model.VDCError e);
	
	
	@Override
	public void cardDetailsSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse response)
	{
		n_cardDetailsSuccess (vdci, response);
	}
	
	private native void n_cardDetailsSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse response);
	
	
	@Override
	public void initializationFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardService.model.VDCError e)
	{
		// Failure and success are separate methods, so the outcome is conveyed by which callback
		// is invoked, with the error or response object as its second argument.
		n_initializationFailure (vdci, e);
	}
	
	private native void n_initializationFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardService.model.VDCError e);
	
	
	@Override
	public void initializationSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse response)
	{
		n_initializationSuccess (vdci, response);
	}
	
	private native void n_initializationSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse response);
	
	
	@Override
	public void userProfileFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardService.model.VDCError e)
	{
		n_userProfileFailure (vdci, e);
	}
	
	private native void n_userProfileFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardService.model.VDCError e);
	
	
	@Override
	public void userProfileSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse response)
	{
		n_userProfileSuccess (vdci, response);
	}
	
	private native void n_userProfileSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface vdci, com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse response);
	
	/**
	 * Created lazily when the first reference is added, so it stays null for peers that never
	 * receive one. While an object is in this list it remains reachable from this peer and cannot
	 * be garbage collected.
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
		// Skips the clear when no reference was ever added. clear empties the list but keeps it,
		// so later adds reuse the same list instead of allocating a new one.
		if (refList != null)
			refList.clear ();
	}
}
