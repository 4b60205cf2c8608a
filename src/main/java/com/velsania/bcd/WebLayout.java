/*
 * Builds a WebView with a white background, JavaScript and DOM storage turned on, and a WebClient
 * installed as its web view client. A key listener makes the back key step back through the page
 * history. With no history, or for any other key or action, the listener returns false so other
 * handlers still receive the event.
 */
package com.velsania.bcd;

import app.web.WebClient;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

//web layout which processing the webview
class WebLayout extends WebView
{

   //init webview
    public WebLayout(Context context)
    {
        super(context);
        
        //background is white
        setBackgroundColor(Color.WHITE);
        
        WebSettings settings = getSettings();
        //enabled JAVASCRIPT and webstorage
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        
        setWebViewClient( new WebClient() );
        
        //procressing back button key event
         setOnKeyListener( new View.OnKeyListener() {

                	
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event)
                     {
                         
                         boolean handled = false;
                         // Only key-down is acted on, so one press goes back one page and is not
                         // repeated on key-up.
                         if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                         {
                             if( canGoBack() )
                             {
                                 goBack();
                                 handled = true;
                             }
                         }
                         return handled;
                     }
                 } );
         
         
    }
}
