package com.example.helloworld.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a book's page of the library site full screen. "bookid" is a bare b_id or, for the further
 * books of a main page, "a--->view.php?type=c_fbook&b_id=N".
 */
public class FullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bookid = getIntent().getStringExtra("bookid");
        bookid = bookid.substring(bookid.lastIndexOf('=') + 1);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl("http://books.library.example/view.php?type=c_fbook&b_id=" + bookid);
    }
}
