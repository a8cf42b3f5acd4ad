/*
 * Forwards callbacks from a card-display SDK and a push-provisioning SDK into managed code hosted
 * by the Mono Android runtime. Each public listener method passes its two arguments unchanged to a
 * private native n_ method with the same parameters. When the class loads, the static block
 * registers those native methods against managed handlers by name. The no-argument constructor
 * asks the runtime to create the paired managed object, but only when the concrete class is
 * exactly VisaService. refList holds Java objects handed over through monodroidAddReference, and
 * monodroidClearReferences drops them.
 */
package ixremex;

/**
 * Implements both SDK listener interfaces on one object, so a single instance can be passed to
 * either SDK. IGCUserPeer supplies the two monodroid reference methods at the end of the class.
 */
public class VisaService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener,
		com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
{
	/**
	 * Holds one newline-terminated entry per native method, 12 in all. Colons separate each
	 * entry's fields: the Java method name, its JNI signature, the managed handler name, and the
	 * managed invoker type with its assembly. The trailing empty string adds nothing, so the text
	 * ends with a newline.
	 */
	public static final String __md_methods;
	// Binds the native n_* callbacks to their managed handlers
	static {
		// Two entries share the name n_initializationFailure and two share
		// n_initializationSuccess, and only their JNI signatures tell them apart. If an overload's
		// parameter types change, its signature text here must change to match, or registration
		// will not line up with the Java method.
		__md_methods = 
			"n_cardDetailsFailure:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/" +
			"displayCardService/model/VDCError;)V:GetCardDetailsFailure_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface" +
			"_Lcom_pelvinex_mobileEnablement_displayCardService_model_VDCError_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCa" +
			"rdListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_cardDetailsSuccess:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/disp" +
			"layCardFeature/VDCCardDetailsResponse;)V:GetCardDetailsSuccess_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInte" +
			"rface_Lcom_pelvinex_mobileEnablement_displayCardFeature_VDCCardDetailsResponse_Handler:Com.Visa.MobileEnablement.DisplayCardFeature." +
			"IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationFailure:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/di" +
			"splayCardService/model/VDCError;)V:GetInitializationFailure_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterfa" +
			"ce_Lcom_pelvinex_mobileEnablement_displayCardService_model_VDCError_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDispla" +
			"yCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationSuccess:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/di" +
			"splayCardFeature/VDCInitResponse;)V:GetInitializationSuccess_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInte" +
			"rface_Lcom_pelvinex_mobileEnablement_displayCardFeature_VDCInitResponse_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDi" +
			"splayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_userProfileFailure:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/displ" +
			"ayCardService/model/VDCError;)V:GetUserProfileFailure_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInterface_L" +
			"com_pelvinex_mobileEnablement_displayCardService_model_VDCError_Handler:Com.Visa.MobileEnablement.DisplayCardFeature.IVisaDisplayCar" +
			"dListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_userProfileSuccess:(Lcom/pelvinex/mobileEnablement/displayCardFeature/VisaDisplayCardInterface;Lcom/pelvinex/mobileEnablement/disp" +
			"layCardFeature/VDCUserProfileResponse;)V:GetUserProfileSuccess_Lcom_pelvinex_mobileEnablement_displayCardFeature_VisaDisplayCardInt" +
			"erface_Lcom_pelvinex_mobileEnablement_displayCardFeature_VDCUserProfileResponse_Handler:Com.Visa.MobileEnablement.DisplayCardFeature" +
			".IVisaDisplayCardListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_cardProvisioningFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablemen" +
			"t/pushProvisioning/VPError;)V:GetCardProvisioningFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterf" +
			"ace_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisionin" +
			"gListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_cardProvisioningSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablemen" +
			"t/pushProvisioning/VPCardProvisioningResponse;)V:GetCardProvisioningSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPu" +
			"shProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPCardProvisioningResponse_Handler:Com.Visa.MobileEnablemen" +
			"t.PushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/" +
			"pushProvisioning/VPError;)V:GetInitializationFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface_" +
			"Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningList" +
			"enerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_initializationSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/" +
			"pushProvisioning/VPInitResponse;)V:GetInitializationSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInt" +
			"erface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPInitResponse_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushPr" +
			"ovisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_supportedWalletFailure:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablement/" +
			"pushProvisioning/VPError;)V:GetSupportedWalletFailure_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPushProvisioningInterface" +
			"_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPError_Handler:Com.Visa.MobileEnablement.PushProvisioning.IVisaPushProvisioningLi" +
			"stenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_supportedWalletSuccess:(Lcom/pelvinex/mobileEnablement/pushProvisioning/VisaPushProvisioningInterface;Lcom/pelvinex/mobileEnablemen" +
			"t/pushProvisioning/VPSupportedWalletResponse;)V:GetSupportedWalletSuccess_Lcom_pelvinex_mobileEnablement_pushProvisioning_VisaPush" +
			"ProvisioningInterface_Lcom_pelvinex_mobileEnablement_pushProvisioning_VPSupportedWalletResponse_Handler:Com.Visa.MobileEnablement.P" +
			"ushProvisioning.IVisaPushProvisioningListenerInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		// A static initializer runs once, before any constructor or instance method of this class
		// can execute, so registration always comes before the first callback. The first argument
		// names the managed type and assembly that this Java class pairs with.
		mono.android.Runtime.register ("UWCU.Mobile.App.Services.Visa.VisaService, UWCU.Mobile.AndroidApp", VisaService.class, __md_methods);
	}
	/**
	 * Invoked from Java with no arguments; the empty signature string and empty argument array
	 * passed to Activate match that no-argument form.
	 */
	public VisaService ()
	{
		super ();
		// The exact-class test means a subclass instance is not activated here as this class's
		// managed type; only a direct VisaService instance is.
		if (getClass () == VisaService.class)
			mono.android.TypeManager.Activate ("UWCU.Mobile.App.Services.Visa.VisaService, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
	}
	/**
	 * Display-card callback for a failed card-details request. The interface instance and error
	 * reach the native handler exactly as the SDK supplied them, including any null.
	 */
	public void cardDetailsFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardService.model.VDCError error)
	{
		n_cardDetailsFailure (cardInterface, error);
	}
	/**
	 * Native methods have no Java body; the registration string in the static block supplies their
	 * implementation, matched by name and JNI signature.
	 */
	private native void n_cardDetailsFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardService.model.VDCError error);
	/**
	 * Display-card callback carrying a card-details response; forwarded untouched, like every
	 * other listener method here.
	 */
	public void cardDetailsSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse response)
	{
		n_cardDetailsSuccess (cardInterface, response);
	}
	private native void n_cardDetailsSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse response);
	/**
	 * Display-card initialization failure. Java chooses this overload over the push-provisioning
	 * one by the declared type of the first argument, VisaDisplayCardInterface.
	 */
	public void initializationFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardService.model.VDCError error)
	{
		n_initializationFailure (cardInterface, error);
	}
	private native void n_initializationFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardService.model.VDCError error);
	/**
	 * Display-card initialization success. It shares its name with a push-provisioning overload;
	 * the response types differ (VDCInitResponse here, VPInitResponse there).
	 */
	public void initializationSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse response)
	{
		n_initializationSuccess (cardInterface, response);
	}
	private native void n_initializationSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse response);
	/**
	 * Display-card user-profile failure; the error type is the display-card service's VDCError,
	 * not the push-provisioning VPError.
	 */
	public void userProfileFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardService.model.VDCError error)
	{
		n_userProfileFailure (cardInterface, error);
	}
	private native void n_userProfileFailure (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardService.model.VDCError error);
	/**
	 * Display-card user-profile success, forwarding the VDCUserProfileResponse to its native
	 * counterpart.
	 */
	public void userProfileSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse response)
	{
		n_userProfileSuccess (cardInterface, response);
	}
	private native void n_userProfileSuccess (com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface cardInterface, com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse response);
	/**
	 * Push-provisioning callback for a failed card provisioning; the first parameter switches to
	 * VisaPushProvisioningInterface from here down.
	 */
	public void cardProvisioningFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPError error)
	{
		n_cardProvisioningFailure (provisioningInterface, error);
	}
	private native void n_cardProvisioningFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPError error);
	/**
	 * Push-provisioning callback carrying a successful provisioning response.
	 */
	public void cardProvisioningSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse response)
	{
		n_cardProvisioningSuccess (provisioningInterface, response);
	}
	private native void n_cardProvisioningSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse response);
	/**
	 * Same name and arity as the display-card initializationFailure. The two overloads are
	 * separated in Java by parameter types and in registration by JNI signature, so renaming one
	 * side alone would break that pairing.
	 */
	public void initializationFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPError error)
	{
		n_initializationFailure (provisioningInterface, error);
	}
	private native void n_initializationFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPError error);
	/**
	 * Push-provisioning initialization success, the overload taking VPInitResponse.
	 */
	public void initializationSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse response)
	{
		n_initializationSuccess (provisioningInterface, response);
	}
	private native void n_initializationSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse response);
	/**
	 * Push-provisioning callback for a failed supported-wallet query.
	 */
	public void supportedWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPError error)
	{
		n_supportedWalletFailure (provisioningInterface, error);
	}
	private native void n_supportedWalletFailure (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPError error);
	/**
	 * Push-provisioning callback carrying the supported-wallet response.
	 */
	public void supportedWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse response)
	{
		n_supportedWalletSuccess (provisioningInterface, response);
	}
	private native void n_supportedWalletSuccess (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface provisioningInterface, com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse response);
	/**
	 * Created on first add, so it stays null for instances that never receive a reference. As a
	 * raw ArrayList it accepts any object, including duplicates and null.
	 */
	private java.util.ArrayList refList;
	/**
	 * Appends obj, which keeps it reachable from this instance until the list is cleared. Adding
	 * the same object twice stores it twice; for example, two adds of one object give a list of
	 * size 2.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	/**
	 * Empties the list but keeps the ArrayList allocated for later adds. Called before any add, it
	 * does nothing, because refList is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
