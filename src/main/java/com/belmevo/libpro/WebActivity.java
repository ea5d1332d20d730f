/*
 * Shows a news article inside an in-app WebView. onCreate reads the article URL from the launching
 * intent, sends an analytics event naming where the news came from, rewrites Google News links to
 * the source site with convertUrl, and loads the result. The page client shows and hides the
 * progress bar using the shared loadingFinished and redirect flags. The toolbar menu reloads or
 * shares whatever URL the WebView currently shows. Leaving by the toolbar arrow or onBackPressed
 * notifies AdManager, and each resume requests a news ad.
 */
package com.belmevo.libpro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belmevo.libpro.ads.AdManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.belmevo.libpro.utils.AppUtils;

public class WebActivity extends AppCompatActivity {
	/**
	 * Intent extra keys: callers put the article URL under EXTRA_URL and its origin under
	 * NEWS_ORIGIN_TYPE, which becomes the analytics action.
	 */
	public static String EXTRA_URL = "EXTRA_URL";
	public static String NEWS_ORIGIN_PUSH = "FEED_TYPE_PUSH";
	public static String NEWS_ORIGIN_APP_LIST = "FEED_TYPE_APP_LIST";
	public static String NEWS_ORIGIN_TYPE = "NEWS_ORIGIN_TYPE";
	public static String ANALYTICS_CATEGORY_NEWS = "OPENED_NEWS";

    private ProgressBar progressBar;

	/**
	 * Custom menu item ids, matched again in onOptionsItemSelected, so they must differ from each
	 * other and from android.R.id.home.
	 */
	private final int refreshOptionsMenuId = 1234;
	private final int shareOptionsMenuId = 31290;

	private WebView webView;
	/**
	 * Page-load state shared by the WebViewClient callbacks; the progress bar is hidden only once
	 * loadingFinished is true and redirect is false.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;

	public WebActivity() {
	}

    /**
     * Returns an empty string for null, returns mobile URLs (m. hosts) unchanged, and otherwise
     * tries to pull the encoded target out of a Google News link.
     */
    private String convertUrl(String url) {
        String convertedUrl = url;

        if (url == null) return "";
        // If already a mobile url -> return original url
        if (url.contains("http://m.") || url.contains("https://m.")) return url;

        // Try to convert Google News to source site
        if (convertedUrl.contains("news.google")) {
            if (convertedUrl.contains("url=")) {
                String[] split = convertedUrl.split("url=");
                // Exactly one "url=" marker is required; with none or several the URL is kept as
                // it is.
                if(split.length == 2) {
                    String encodedNewsUrl = split[1];
                    if (encodedNewsUrl.contains("%")) convertedUrl = Uri.decode(Uri.decode(encodedNewsUrl));
                }
            }
        }

        return convertedUrl;
    }

	@Override
	public void onBackPressed() {
        AdManager.getInstance().onNavigateBack();
        super.onBackPressed();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);

        // Toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.news_title);
        toolbar.setTitle(getString(R.string.news_title));

        // Initialize activity
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);

		// A missing or empty URL closes the activity.
		if (url == null || url.isEmpty()) {
			finish();
		}

		trackNewsOpened(intent.getStringExtra(NEWS_ORIGIN_TYPE), url);

        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				return false;
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
				// A finish event while redirect is set does not end loading; the else branch then
				// clears the flag so the next finish can hide the bar.
				if (!redirect) {
					loadingFinished = true;
				}

				if (loadingFinished && !redirect) {
					progressBar.setVisibility(View.GONE);
				} else {
					redirect = false;
				}
            }
		});

		String convertedUrl = convertUrl(url);
		Log.e("WebActivity", "Converted URL:" + convertedUrl);
		webView.loadUrl(convertedUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String refreshStr = getResources().getString(R.string.web_activity_item_refresh);
        String shareStr = getResources().getString(R.string.web_activity_item_share);

		// Share has order 1 and refresh order 2, so share is placed before refresh in the toolbar.
		menu.add(Menu.NONE, refreshOptionsMenuId, 2, refreshStr)
				.setIcon(getResources().getDrawable(R.drawable.icon_refresh))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, shareOptionsMenuId, 1, shareStr)
                .setIcon(getResources().getDrawable(R.drawable.ic_share_4))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's page history; only when there is no earlier page
		// does the default key handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			// The up arrow does the same as onBackPressed: it notifies AdManager, then closes the
			// activity.
			case android.R.id.home:
                AdManager.getInstance().onNavigateBack();
                finish();
                break;
			case refreshOptionsMenuId:
				reloadPage();
				break;
            case shareOptionsMenuId:
                shareNews();
                break;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void reloadPage() {
		// Reloads the page currently shown, which after link taps can differ from the converted
		// start URL.
		webView.loadUrl(webView.getUrl());
	}

    @Override
    protected void onResume() {
        super.onResume();
        // An ad is requested on every resume, including when the user returns from the share
        // chooser.
        AdManager.getInstance().requestAd(AdManager.AdRequesterType.AD_REQUESTER_TYPE_NEWS);
    }

	// --------------------------------------------------------------
	// share
	// --------------------------------------------------------------
	private void shareNews() {
		String title = getString(R.string.share_news_dialog_title);
		// Shares the current page URL followed by the suffix string resource.
		String content = webView.getUrl() + getString(R.string.share_news_link_sufix);

		AppUtils.shareText(title, content, this);
	}
	// --------------------------------------------------------------
	// endregion
	// --------------------------------------------------------------

	// --------------------------------------------------------------
	// analytics
	// --------------------------------------------------------------
	private void trackNewsOpened(String newsOriginType, String newsUrl) {
		// No event is sent when either the origin or the URL is blank, or when the application has
		// no tracker.
		if (AppUtils.isBlank(newsOriginType) || AppUtils.isBlank(newsUrl)) return;

		Tracker tracker = LibProApplication.tracker;
		if (tracker != null) {
			tracker.send(
					new HitBuilders.EventBuilder()
							.setCategory(ANALYTICS_CATEGORY_NEWS)
							.setAction(newsOriginType)
							.setLabel(newsUrl)
							.build()
			);
		}
	}
	// --------------------------------------------------------------
	// endregion
	// --------------------------------------------------------------
}
