package velvefen;

/**
 * Declares no overrides of its own. Success and error callbacks still reach managed code through
 * the base class's native methods.
 */
public class DecryptionAuthenticationCallback
	extends velvefen.AuthenticationCallbackBase
{
	public static final String __md_methods;
	// Registers the managed peer type with the Mono runtime
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("UWCU.Mobile.App.Services.Authentication.DecryptionAuthenticationCallback, UWCU.Mobile.App.Services.Biometric", DecryptionAuthenticationCallback.class, __md_methods);
	}


	public DecryptionAuthenticationCallback ()
	{
		super ();
		// Only create the managed peer here when not constructed as a subclass
		if (getClass () == DecryptionAuthenticationCallback.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.App.Services.Authentication.DecryptionAuthenticationCallback, UWCU.Mobile.App.Services.Biometric", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * This list is separate from the base class's list, and each keeps its objects alive until
	 * cleared.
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
