/*
 * Shows a web page whose address comes from the launching intent's "url" extra. The back button
 * closes the screen, and the title bar takes the page's title once each load finishes. Views are
 * bound by xUtils annotations, so injection must happen before any field is touched.
 */
package com.meltavel.view.activity.goods;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.view.R;
import com.sellara.base.activity.BaseActivity;
import com.ui.ProgressWebView;

/**
 * 网页：显示传入的url
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.webview)
	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields; every use of them below depends on this running first.
		ViewUtils.inject(this);
		title_ImageButton_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page load inside this WebView, including followed links, so the
				// title follows the current page.
				title_TextView_title.setText(view.getTitle());
			}
		});
		// The intent must carry extras with a "url" string. Without extras, getExtras() returns
		// null and this line throws.
		webview.loadUrl(getIntent().getExtras().getString("url"));
	}
}
