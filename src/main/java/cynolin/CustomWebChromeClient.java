/*
 * Bridges WebView file-chooser requests into managed code. The static block registers its one
 * native method with the Mono runtime, the constructor activates the managed peer, and
 * onShowFileChooser forwards each call to that peer. refList keeps objects that the runtime
 * attaches to this peer reachable.
 */
package cynolin;

public class CustomWebChromeClient
	extends android.webkit.WebChromeClient
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Registers the managed peer type with the Mono runtime
	static {
		// The single newline-terminated entry pairs the native method name with its JNI signature
		// and the handler the runtime looks up. The trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_onShowFileChooser:(Landroid/webkit/WebView;Landroid/webkit/ValueCallback;Landroid/webkit/WebChromeClient$FileChooserParams;)Z:GetOnShowFileChooser_Landroid_webkit_WebView_Landroid_webkit_ValueCallback_Landroid_webkit_WebChromeClient_FileChooserParams_Handler\n" +
			"";
		mono.android.Runtime.register ("UWCU.Mobile.AndroidApp.CustomWebChromeClient, UWCU.Mobile.AndroidApp", CustomWebChromeClient.class, __md_methods);
	}


	public CustomWebChromeClient ()
	{
		super ();
		// Only create the managed peer here when not constructed as a subclass
		if (getClass () == CustomWebChromeClient.class) {
			mono.android.TypeManager.Activate ("UWCU.Mobile.AndroidApp.CustomWebChromeClient, UWCU.Mobile.AndroidApp", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The managed result is returned unchanged. Under the WebChromeClient contract, true means
	 * filePathCallback will be invoked later with the chosen files.
	 */
	@Override
	public boolean onShowFileChooser (android.webkit.WebView webView, android.webkit.ValueCallback filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams)
	{
		return n_onShowFileChooser (webView, filePathCallback, fileChooserParams);
	}

	private native boolean n_onShowFileChooser (android.webkit.WebView webView, android.webkit.ValueCallback filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams);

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
