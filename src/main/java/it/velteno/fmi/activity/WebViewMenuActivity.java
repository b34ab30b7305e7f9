/*
 * Opens the page from the url extra in an in-app WebView, titled by the titolo extra, with a back
 * button that closes the screen.
 */
package it.velteno.fmi.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;

/**
 * Shows the web page of a menu entry (extras url and titolo).
 */
public class WebViewMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_menu);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titolo)).setText(getIntent().getStringExtra("titolo"));
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps links clicked in the page loading inside this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is off by default in a WebView, so pages that need it run only because of
        // this setting.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
