/*
 * Shows a web page in the activity's WebView. The page is either a URL and title passed in the
 * launching intent, or a web search for a package name passed as an extra. The chrome client
 * copies load progress into a progress bar. The view client keeps every navigation inside the same
 * WebView and hands mailto links to an external send intent. The back key walks the WebView
 * history before leaving, and each resume logs the class name as an analytics event.
 */
package com.cyterex.clean.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyterex.clean.Analytics;
import com.cyterex.clean.R;

/**
 * JavaScript is switched on for the WebView in onCreate, and this suppression covers that call.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AppGoogleSearchActivity extends BaseActivity {

    private WebView webView = null;
    private ProgressBar progressBar;

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Active the progress bar.
            progressBar.setProgress(newProgress);
            // At 100 the bar is set back to 0, so a finished load leaves it empty rather than
            // full; any other value is shown as it comes.
            if (newProgress == 100) {
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each intercepted navigation restarts the bar from 0 before the new load reports its
            // own progress.
            progressBar.setProgress(0);
            // If the url start with mailto, the third party email client
            // will be launched to send emails.
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                // Cc is put as null when the mailto link has none, rather than as an array holding
                // a null element.
                i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] {mt.getCc()});
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(i);
                // The mailto URL itself is never loaded here, so after handing the message to
                // another app the current page is reloaded.
                view.reload();
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the navigation was handled here, so it does not
            // load the URL on its own; the other branch loads it explicitly with loadUrl.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's page history first and closes the activity only when
        // there is nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.bb);

        String pkgName = getIntent().getStringExtra("pkgName");
        webView = (WebView) findViewById(R.id.p6);
        progressBar = (ProgressBar) findViewById(R.id.p5);
        progressBar.setMax(100);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // Any exception from enabling JavaScript is ignored, and the page still loads.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {

        }

        TextView title = (TextView) findViewById(R.id.p4);

        String url = null;

        // The about-us extras take priority: when fromAboutUsURL is present, its URL and
        // fromAboutUsTitle are used and pkgName is ignored.
        if (getIntent().hasExtra("fromAboutUsURL")) {
            url = getIntent().getStringExtra("fromAboutUsURL");
            title.setText(getIntent().getStringExtra("fromAboutUsTitle"));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("https://www.google.com/search?q=");
            sb.append(pkgName);

            url = sb.toString();
            title.setText(getResources().getString(R.string.qj));
        }

        webView.loadUrl(url);
        // This view closes the activity outright, unlike the back key, which first walks the
        // WebView history.
        View back = findViewById(R.id.cn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logNormalEvent(getClass().getSimpleName());
    }
}
