/*
 * Shows the terms page in a WebView inside a multi-state container. initView sets up the header,
 * switches to the loading state and calls getHttpData. getHttpData configures the WebView, then
 * either loads the terms URL or, with no network, shows the error state. The content state appears
 * only once the page finishes loading. The back key first walks the WebView history before closing
 * the activity.
 */
package com.cm.photocomb.ui.more;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.MultiStateView.ViewState;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * @ClassName: PermitActivity
 * @Description: 使用条款
 *
 */
public class PermitActivity extends BaseFragmentActivity {

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	
	@ViewInject(R.id.webView)
	private WebView webView;
	
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	
	@Override
	protected int getCotentView() {
		return R.layout.activity_permit;
	}

	@Override
	protected void initString() {}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("使用条款");
		
		// Loading must be set before the request so the spinner covers the page until
		// onPageFinished swaps in the content.
		multiStateView.setViewState(ViewState.LOADING);
		getHttpData();
	}

	private void getHttpData() {
		WebSettings webSettings = webView.getSettings();		
		//设置JS执行
		webSettings.setJavaScriptEnabled(true);  
		//设置是否允许JS弹窗
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		
		webSettings.setDatabaseEnabled(true);
		
		webSettings.setDomStorageEnabled(true); 
		
		// onPageFinished is the only place that leaves the loading state, so a page that never
		// finishes keeps the spinner shown.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				multiStateView.setViewState(ViewState.CONTENT);
				super.onPageFinished(view, url);
			};
		});
		
		// The offline check runs after the client is installed; when it matches, no URL is loaded
		// and the error view stays.
		if(MethodUtils.getCurNetworkStatus(WorkApp.workApp) == MethodUtils.None_NetWork) {
			multiStateView.setViewState(ViewState.ERROR);
		} else {
			webView.loadUrl(HttpConfig.URL_PERMIT);
		}
	}

	@Override
	protected void initData() {}

	@Event(R.id.txt_back)
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Start and end calls are paired in onResume and onPause so each visit to the page is
		// timed as one span.
		MobclickAgent.onPageStart("SettingFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press while there is history; with none left, the
		// default handling finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();  
            return true;  
		}
		return super.onKeyDown(keyCode, event);
	}
}
