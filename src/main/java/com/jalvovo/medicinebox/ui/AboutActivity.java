/*
 * Shows a web page in a WebView with a back button. onCreate applies the WebView settings and
 * client, shows the loading indicator, then loads the page. The client hides the indicator once a
 * page finishes, and link clicks stay inside the same WebView. The hardware back key walks back
 * through the WebView history before it closes the screen.
 */
package com.jalvovo.medicinebox.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.jalvovo.medicinebox.BaseActivity;
import com.jalvovo.medicinebox.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends BaseActivity {

	@ViewInject(id = R.id.web)
	WebView web;

	@ViewInject(id = R.id.btnBack, click = "back")
	ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initData();
		loadurl(web, "http://www.app.example/mobliepages/medicinechest_about.html");
		web.loadUrl("http://www.app.example/mobliepages/medicinechest_about.html");
	}

	/**
	 * 初始化
	 */
	void initData() {
		// JavaScript is off, so the page renders as static content; zoom controls are enabled, but
		// zoom support itself is turned off.
		web.getSettings().setJavaScriptEnabled(false);
		WebSettings settings = web.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setBuiltInZoomControls(true); // 内置缩放控件
		settings.setSupportZoom(false); // 不支持缩放
		settings.setTextSize(WebSettings.TextSize.SMALLER);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The indicator shown here is hidden only from onPageFinished, so it stays up until a page
		// finishes loading.
		showLoading();
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				web.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hiddenLoading();
			}
		});
	}

	public void loadurl(WebView view, String url) {
		if (isNetwork(this)) {
			new Thread() {
				@Override
				public void run() {
				}
			}.start();
		}
	}

	public void back(View v) {
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (web.canGoBack()) {
				web.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
			}
			// Back is always consumed, whether it stepped back in the history or finished the
			// activity; other keys get the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
