/*
 * Shows a web page in a WebView, taking the screen title, page url and feed url from the intent
 * extras "title", "url" and "feed". A swipe reloads the page, and a progress bar is visible while
 * a page loads. The menu shares either the page url or the feed url through
 * DashboardDialog.shareWeb, and the toolbar's up arrow goes back.
 */
package app.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DashboardDialog;

import leus.dev.app.activity.R;

public class WebViewActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeLayout;
    private ProgressBar progressBarWebview;
    private WebView webView;

    private String urlWeb = null;
    private String feedWeb = null;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_app_bar_podstore);

        // Any failure here, such as an intent with no extras, is caught and printed, leaving the
        // screen without a loaded page.
        try {
            loadActionbar();

            title = getIntent().getExtras().getString("title");
            urlWeb = getIntent().getExtras().getString("url");
            feedWeb = getIntent().getExtras().getString("feed");
            this.setTitle(title);

            // The refresh listener is registered before webView is assigned; it uses webView only
            // when a swipe fires later.
            loadSwipe();
            webView = (WebView) findViewById(R.id.webView);
            progressBarWebview = (ProgressBar) findViewById(R.id.progressBarWebview);
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSwipe() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_webview);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once, and the progress bar shows the reload
                // instead.
                swipeLayout.setRefreshing(false);
                reload();
            }
        });
    }

    private void loadActionbar() {
        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mTopToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mTopToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
    }

    private void reload() {
        webView.reload();
    }

    private void start() {

        webView.setWebViewClient(new WebViewClient() {

            // Stays true until the first page finishes loading.
            boolean jumpUrl = true;

            // Loads the url in this same view. Before the first page finishes it returns true, so
            // the WebView does not also load the url itself; after that it returns false and lets
            // the WebView continue the load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return jumpUrl;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBarWebview.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                progressBarWebview.setVisibility(View.GONE);
                jumpUrl = false;
            }

        });
        // Enables JavaScript, fits wide pages to the screen width, and turns on built-in zoom
        // controls.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.loadUrl(urlWeb);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The web and feed items share urlWeb and feedWeb respectively; either may be null if the
        // extras lacked them.
        switch (item.getItemId()) {
            case R.id.action_web:
                DashboardDialog.shareWeb(urlWeb, this);
                return true;
            case R.id.action_feed:
                DashboardDialog.shareWeb(feedWeb, this);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview, menu);
        return true;
    }

}
