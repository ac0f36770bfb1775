package com.dji.gimbal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dji.gimbal.R;

/**
 * Help page: the top bar of activity_help (back button help_home_entry) over a web view showing the
 * help document whose URL the caller passes.
 */
public class HelpActivity extends Activity {
	public static final String EXTRA_URL = "url";

	protected WebView mWebView;

	/**
	 * Opens the help page for url. Callers may pass the application context, so the page then
	 * starts in a new task.
	 */
	public static void launch(Context context, String url) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is the top bar; the web view fills the rest of the screen below it.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View topBar = getLayoutInflater().inflate(R.layout.activity_help, root, false);
		root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mWebView = new WebView(this);
		// Links inside the help document open in this page, not in the browser.
		mWebView.setWebViewClient(new WebViewClient());
		root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		setContentView(root);

		Button back = (Button) findViewById(R.id.help_home_entry);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null)
			mWebView.loadUrl(url);
	}
}
