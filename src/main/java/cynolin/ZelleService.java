/*
 * Receives string callbacks through an SDK tag interface and passes them to managed code. The
 * static block registers the two native handlers, the constructor activates the managed peer, and
 * getValue and sessionTag each forward their single argument unchanged.
 */
package cynolin;

public class ZelleService
	implements
		mono.android.IGCUserPeer,
		com.pridalia.dps.mobile.sdk.interfaces.GenericTag
{
	public static final String __md_methods;
	// Registers the managed peer type with the Mono runtime
	static {
		// Both entries carry an invoker type as a fourth field because the methods implement an
		// interface rather than override a class.
		__md_methods = 
			"n_getValue:(Ljava/lang/String;)V:GetGetValue_Ljava_lang_String_Handler:Com.Pridalia.Dps.Mobile.Sdk.Interfaces.IGenericTagInvoker, UWCU.Mobile.AndroidApp\n" +
			"n_sessionTag:(Ljava/lang/String;)V:GetSessionTag_Ljava_lang_String_Handler:Com.Pridalia.Dps.Mobile.Sdk.Interfaces.IGenericTagInvoker, UWCU.Mobile.AndroidApp\n" +
			"";
		mono.android.Runtime.register ("UWCU.Mobile.AndroidApp.ZelleService, UWCU.Mobile.AndroidApp", ZelleService.class, __md_methods);
	}


	public ZelleService ()
	{
		super ();
		// Only create the managed peer here when not constructed as a subclass
		if (getClass () == ZelleService.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.AndroidApp.ZelleService, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Returns void. The string is only delivered, unchanged, to n_getValue.
	 */
	@Override
	public void getValue (java.lang.String value)
	{
		n_getValue (value);
	}

	private native void n_getValue (java.lang.String value);


	@Override
	public void sessionTag (java.lang.String tag)
	{
		n_sessionTag (tag);
	}

	private native void n_sessionTag (java.lang.String tag);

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
