/*
 * Hosts an AppCompat activity whose behaviour lives in managed code. The static block registers
 * twelve native methods with the Mono runtime, and each constructor activates the matching managed
 * peer. Every lifecycle, result, focus and pre-draw callback is then forwarded unchanged to its
 * native counterpart. As an OnPreDrawListener, the activity can be attached to a view tree
 * observer, and the boolean from the managed onPreDraw decides whether a pending draw goes ahead.
 * refList keeps objects that the runtime attaches to this peer reachable until they are cleared.
 */
package cynolin;

public class MainActivity
	extends androidx.appcompat.app.AppCompatActivity
	implements
		mono.android.IGCUserPeer,
		android.view.ViewTreeObserver.OnPreDrawListener
{
	public static final String __md_methods;
	// Registers the managed peer type with the Mono runtime
	static {
		// The onPreDraw entry comes from an interface, so it carries a fourth field naming the
		// invoker type. Overrides of class methods need only the name, the signature and the
		// handler.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"n_onNewIntent:(Landroid/content/Intent;)V:GetOnNewIntent_Landroid_content_Intent_Handler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"n_onWindowFocusChanged:(Z)V:GetOnWindowFocusChanged_ZHandler\n" +
			"n_onSaveInstanceState:(Landroid/os/Bundle;)V:GetOnSaveInstanceState_Landroid_os_Bundle_Handler\n" +
			"n_onRestoreInstanceState:(Landroid/os/Bundle;)V:GetOnRestoreInstanceState_Landroid_os_Bundle_Handler\n" +
			"n_onConfigurationChanged:(Landroid/content/res/Configuration;)V:GetOnConfigurationChanged_Landroid_content_res_Configuration_Handler\n" +
			"n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n" +
			"n_onUserInteraction:()V:GetOnUserInteractionHandler\n" +
			"n_onPreDraw:()Z:GetOnPreDrawHandler:Android.Views.ViewTreeObserver/IOnPreDrawListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("UWCU.Mobile.AndroidApp.MainActivity, UWCU.Mobile.AndroidApp", MainActivity.class, __md_methods);
	}


	public MainActivity ()
	{
		super ();
		// Only create the managed peer here when not constructed as a subclass
		if (getClass () == MainActivity.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.AndroidApp.MainActivity, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Passes the layout id to AppCompatActivity and also, with an Int32 signature string, to the
	 * managed constructor, so the peer is built through its matching overload.
	 */
	public MainActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		// This is the same guard as in the default constructor: a subclass activates its own
		// managed type instead.
		if (getClass () == MainActivity.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.AndroidApp.MainActivity, UWCU.Mobile.AndroidApp", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
		}
	}


	/**
	 * No super call is made on the Java side, so any base AppCompatActivity work for this and the
	 * other forwarded callbacks has to be invoked from the managed overrides.
	 */
	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	@Override
	public void onNewIntent (android.content.Intent intent)
	{
		n_onNewIntent (intent);
	}

	private native void n_onNewIntent (android.content.Intent intent);


	/**
	 * permissions and grantResults are parallel arrays, with one grant result per requested
	 * permission. Both are passed through untouched.
	 */
	@Override
	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);


	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		n_onWindowFocusChanged (hasFocus);
	}

	private native void n_onWindowFocusChanged (boolean hasFocus);


	@Override
	public void onSaveInstanceState (android.os.Bundle outState)
	{
		n_onSaveInstanceState (outState);
	}

	private native void n_onSaveInstanceState (android.os.Bundle outState);


	@Override
	public void onRestoreInstanceState (android.os.Bundle savedInstanceState)
	{
		n_onRestoreInstanceState (savedInstanceState);
	}

	private native void n_onRestoreInstanceState (android.os.Bundle savedInstanceState);


	@Override
	public void onConfigurationChanged (android.content.res.Configuration newConfig)
	{
		n_onConfigurationChanged (newConfig);
	}

	private native void n_onConfigurationChanged (android.content.res.Configuration newConfig);


	/**
	 * data may be null when the finished activity returned no intent.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, android.content.Intent data)
	{
		n_onActivityResult (requestCode, resultCode, data);
	}

	private native void n_onActivityResult (int requestCode, int resultCode, android.content.Intent data);


	@Override
	public void onUserInteraction ()
	{
		n_onUserInteraction ();
	}

	private native void n_onUserInteraction ();


	/**
	 * Returning false cancels the current drawing pass, and true lets it proceed.
	 */
	@Override
	public boolean onPreDraw ()
	{
		return n_onPreDraw ();
	}

	private native boolean n_onPreDraw ();

	/**
	 * The list is created on first use, so a peer that never receives a reference keeps it null,
	 * and monodroidClearReferences then does nothing.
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
