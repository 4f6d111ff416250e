/*
 * Shows one fixed line of text as the whole screen; the SDK is started by the Application, not
 * here.
 */
package com.lansavio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The example app's one screen. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Lansavio push example");
        setContentView(text);
    }
}
