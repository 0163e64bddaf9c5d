/*
 * Loads a page into a WebView from a URL stored in the Parse table named by getTableName().
 * loadObjects queries that table with the most recently updated rows first, wraps the first row in
 * a ParseWebview and caches it, then calls loadData. loadData installs a client that shows a
 * progress bar while a page loads, then opens the cached URL. customOnCreateView finds the views
 * and applies the settings before any loading starts.
 */
package com.alledex.ixlanix.fragments;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alledex.common.SharedDialogs;
import com.alledex.ixlanix.R;
import com.alledex.ixlanix.data.ParseWebview;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;

public class WebviewFragment extends BaseFragment {

    private final static String TAG = WebviewFragment.class.getCanonicalName();

    /**
     * Static and keyed by table name, so the first successful load for a table is reused by later
     * instances and never refreshed.
     */
    private static HashMap<String, ParseWebview> webviewCache = new HashMap<String, ParseWebview>();

    private WebView webView;
    private ProgressBar webViewProgressBar;
    private WebSettings webSettings;


    private void loadObjects() {

        if (webviewCache.get(getTableName()) == null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(getTableName());
            // Descending by updatedAt, so results.get(0) is the row changed most recently.
            query.addDescendingOrder("updatedAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> results, ParseException e) {
                    // Called on every outcome, before the error or result is handled.
                    SharedDialogs.dismissDialog();

                    if (e != null) {
                        SharedDialogs.showAlertDialogOnParseException(parentActivity, "loadObjects", e);
                    } else if (!results.isEmpty()) {
                        Log.d(TAG, "loaded ParseWebview list");
                        // Only a table with at least one row gets here; an empty one loads nothing.
                        ParseWebview object = new ParseWebview(results.get(0));
                        webviewCache.put(getTableName(), object);
                        loadData();
                    }
                }
            });
        } else {
            loadData();
        }
    }

    @Override
    protected void customOnCreateView() {
        webView = (WebView) mRootView.findViewById(R.id.webview);
        webViewProgressBar = (ProgressBar) mRootView.findViewById(R.id.webViewProgressBar);

        setupWebView();
        loadObjects();
    }

    protected void setupWebView()
    {
        // JavaScript and built-in zoom are on. The app cache, database storage and saved form data
        // are off, and LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setSaveFormData(false);

        webView.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Replaces the WebView's client on each call. It reads the cache entry for the current table,
     * so it may run only after that entry exists; both calls in loadObjects ensure this.
     */
    public void loadData()
    {

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // The bar is shown when each page starts and hidden in onPageFinished.
                webViewProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                webViewProgressBar.setVisibility(View.GONE);
            }

            // Force links and redirects to open in the WebView instead of in a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failing load is stopped rather than left to continue.
                view.stopLoading();

            }
        };
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(webviewCache.get(getTableName()).getUrl());
    }



    @Override
    public String getFragmentName() {
        return TAG;
    }
}
