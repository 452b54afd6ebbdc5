/*
 * Shows one fixed web page in a WebView, using the about layout, with a loading indicator that is
 * shown before the load starts and hidden when the page finishes. Tapping a link never leaves the
 * page: it reloads the start page instead. The back key steps back through the WebView history
 * before it closes the screen.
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
import com.jalvovo.medicinebox.util.URLs;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserServicesActivity extends BaseActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initData();
		web.loadUrl(URLs.service_web);
		
	}
	
	@ViewInject(id=R.id.web)
	WebView web;
	
	/**
	 * onCreate calls this before loadUrl, so the client and the loading indicator are in place
	 * when the first load starts.
	 */
	void initData(){
		web.getSettings().setJavaScriptEnabled(false);
		WebSettings s = web.getSettings(); 
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); 
		s.setBuiltInZoomControls(true); 
		s.setSupportZoom(false); 
		s.setTextSize(WebSettings.TextSize.SMALLER);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		showLoading();
		web.setWebViewClient(new WebViewClient(){
			 //重写页面URL方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to open the tapped url itself, so every
				// link leads back to the start page.
				web.loadUrl(URLs.service_web);
				return true;
			}
			
			 @Override
	          public void onPageFinished(WebView view, String url) {
				   super.onPageFinished(view, url);
				   hiddenLoading();
			}
		});
	}
	/**
	 * Does nothing when isNetwork reports no connection.
	 */
	public void loadurl(final WebView view, final String url) {
		if(isNetwork(UserServicesActivity.this)){
			new Thread() {
				@Override
				public void run() {
					view.loadUrl(url);// 载入网页
				}
			}.start();
		}
	}
	
	@ViewInject(id=R.id.btnBack,click="back")
	ImageButton btnBack;
	
	public void back(View v){
		this.finish();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	 
	    // Returning true consumes the back key, so the default handling never runs for it.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if(web.canGoBack()){ 
	    		web.goBack();// 返回前一个页面 
			}else{ 
				finish(); 
			} 
	       return true; 
	    } 
	 
	    return super.onKeyDown(keyCode, event); 
	} 
}
