/*
 * Activity that shows the URL from its "openURL" extra in a full-screen WebView. It closes at once
 * if the extra is missing.
 */
package com.lansavio.push;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

public class PBWebView extends Activity {
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        WebView myWebView = new WebView(this);
        
        if(getIntent().getExtras() == null || getIntent().getExtras().getString("openURL") == null) {
            finish();
            return;
        }
        
        String url = getIntent().getExtras().getString("openURL");
        
        
        setContentView(myWebView);
        myWebView.loadUrl(url);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing whenever the activity stops means leaving the screen discards the page instead
        // of keeping it on the back stack.
        finish();
    }
    
    
    
}
