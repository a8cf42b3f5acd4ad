package jalsanor;

import java.util.ArrayList;

/**
 * Registration and the activation guard are all this type adds; its callbacks come from the
 * superclass.
 */
public class PushNotificationHandler
	extends crc64ed882048fd14bd44.PushNotificationHandler_1
{
	/**
	 * Empty list: this type declares no Java-side overrides, so it binds no methods of its own.
	 */
	public static final String __md_methods = 
		"";
	private ArrayList refList;
	// Registers the managed peer type with the Mono runtime
	static {
		mono.android.Runtime.register ("UWCU.Mobile.AndroidApp.Push.PushNotificationHandler, UWCU.Mobile.AndroidApp", PushNotificationHandler.class, __md_methods);
	}


	public PushNotificationHandler ()
	{
		super ();
		// Only create the managed peer here when not constructed as a subclass
		if (getClass () == PushNotificationHandler.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.AndroidApp.Push.PushNotificationHandler, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
		}
	}

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first use; each added object stays strongly reachable from Java until the
		// list is cleared.
		if (refList == null)
			refList = new ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
