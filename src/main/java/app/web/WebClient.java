/*
 * Runs on every navigation. With no stored header it returns false, so the WebView loads the URL
 * itself. Otherwise it reloads the URL with the header sent as X-Requested-With and returns true,
 * which cancels the original load.
 */
package app.web;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

// Keeps pages inside the web view, and sends the header that "custom_web_header" stored.
public class WebClient extends WebViewClient
{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        // Read on each navigation, so a header saved later applies from the next click onward.
        String header = view.getContext().getSharedPreferences("webview_config", Context.MODE_PRIVATE)
                .getString("custom_header", null);
        if (header == null || header.isEmpty())
        {
            return false;
        }
        view.loadUrl(request.getUrl().toString(), Collections.singletonMap("X-Requested-With", header));
        return true;
    }
}
