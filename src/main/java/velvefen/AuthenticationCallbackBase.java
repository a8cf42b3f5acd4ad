/*
 * Turns biometric prompt outcomes into managed calls. The static block registers the success and
 * error handlers, and each override forwards its arguments to its native method. The class is
 * abstract and is extended by the decryption and encryption callbacks, which register their own
 * managed types and activate their own peers in their constructors. onAuthenticationFailed is not
 * overridden, so it keeps the base behaviour.
 */
package velvefen;

public abstract class AuthenticationCallbackBase
	extends androidx.biometric.BiometricPrompt.AuthenticationCallback
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the managed peer type with the Mono runtime
	static {
		__md_methods = 
			"n_onAuthenticationSucceeded:(Landroidx/biometric/BiometricPrompt$AuthenticationResult;)V:GetOnAuthenticationSucceeded_Landroidx_biometric_BiometricPrompt_AuthenticationResult_Handler\n" +
			"n_onAuthenticationError:(ILjava/lang/CharSequence;)V:GetOnAuthenticationError_ILjava_lang_CharSequence_Handler\n" +
			"";
		mono.android.Runtime.register ("UWCU.Mobile.App.Services.Authentication.AuthenticationCallbackBase, UWCU.Mobile.App.Services.Biometric", AuthenticationCallbackBase.class, __md_methods);
	}


	public AuthenticationCallbackBase ()
	{
		super ();
		// Only create the managed peer here when not constructed as a subclass
		if (getClass () == AuthenticationCallbackBase.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.App.Services.Authentication.AuthenticationCallbackBase, UWCU.Mobile.App.Services.Biometric", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void onAuthenticationSucceeded (androidx.biometric.BiometricPrompt.AuthenticationResult result)
	{
		n_onAuthenticationSucceeded (result);
	}

	private native void n_onAuthenticationSucceeded (androidx.biometric.BiometricPrompt.AuthenticationResult result);


	/**
	 * errorCode is a BiometricPrompt error constant and errString is its displayable message. Both
	 * reach managed code unchanged.
	 */
	@Override
	public void onAuthenticationError (int errorCode, java.lang.CharSequence errString)
	{
		n_onAuthenticationError (errorCode, errString);
	}

	private native void n_onAuthenticationError (int errorCode, java.lang.CharSequence errString);

	/**
	 * Each subclass declares its own refList and overrides both reference methods, so references
	 * added through a subclass instance go into that subclass's list rather than this one.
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
