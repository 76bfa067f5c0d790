/*
 * Opens a web page full screen. start packs the title and url into the intent, and onCreate reads
 * them back to set the window title and load the page in a WebView made in code.
 */
package com.zenrolin.jianying.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page under its title.
 */
public class WebActivity extends AppCompatActivity {

    public static void start(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
