/*
 * Shows R.string.about_text in a padded TextView built in code, with no layout file.
 */
package com.example.helloworld.myapplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

// The about screen: a short text on the app
public class about extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // Padding is given in pixels, not dp.
        textView.setPadding(32, 32, 32, 32);
        textView.setText(R.string.about_text);
        setContentView(textView);
    }
}
