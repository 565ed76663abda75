/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra, with a public
 * title view and a title image whose clicks go to a listener built with this activity.
 */
package com.qualator.open.lib.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualator.open.lib.R;

import com.qualator.open.lib.ui.TitleImageClickListener;
import com.qualator.open.lib.ui.WebViewClientAdapter;

public class WDCommonWebViewActivity extends AppCompatActivity {

    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wd_common_web_view_activity);

        titleView = findViewById(R.id.title_tv);

        String url = getIntent().getStringExtra("url");

        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(url);
        // The client is attached only after loading has been started.
        webView.setWebViewClient(new WebViewClientAdapter(this));

        findViewById(R.id.title_img).setOnClickListener(new TitleImageClickListener(this));
    }

}
