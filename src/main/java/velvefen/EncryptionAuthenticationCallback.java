package velvefen;

/**
 * No overrides of its own, so the inherited native methods handle both callbacks. Only the
 * registered type name differs from the decryption variant.
 */
public class EncryptionAuthenticationCallback
	extends velvefen.AuthenticationCallbackBase
{
	public static final String __md_methods;
	// Registers the managed peer type with the Mono runtime
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("UWCU.Mobile.App.Services.Authentication.EncryptionAuthenticationCallback, UWCU.Mobile.App.Services.Biometric", EncryptionAuthenticationCallback.class, __md_methods);
	}


	public EncryptionAuthenticationCallback ()
	{
		super ();
		// Only create the managed peer here when not constructed as a subclass
		if (getClass () == EncryptionAuthenticationCallback.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.App.Services.Authentication.EncryptionAuthenticationCallback, UWCU.Mobile.App.Services.Biometric", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * Independent of the base class's list; duplicates are kept, and clear() empties the list but
	 * never discards it.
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
