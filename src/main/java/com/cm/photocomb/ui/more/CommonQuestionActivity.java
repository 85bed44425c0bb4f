/*
 * Shows the help page in a WebView wrapped in a MultiStateView. The view starts in LOADING,
 * switches to CONTENT when the page finishes, or stays in ERROR when no network is found. The back
 * key walks back through the WebView history before it leaves the screen. Analytics tracks the
 * page under the name "SettingFragment".
 */
package com.cm.photocomb.ui.more;

import android.annotation.SuppressLint;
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
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 常见问题
 */

public class CommonQuestionActivity extends BaseFragmentActivity {

	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;

	@Override
	protected int getCotentView() {
		// Reuses the permit layout, so that layout must contain the webView and stateview ids.
		return R.layout.activity_permit;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("常见问题");
		// Set before any load, so the loading view stays up until onPageFinished replaces it.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);

		getHttpData();
	}

	/**
	 * JavaScript, window opening, database and DOM storage are switched on before loading. The
	 * client is installed before loadUrl so the finish callback is in place for the first page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void getHttpData() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				super.onPageFinished(view, url);
			}
		});
		// The network is checked only once, here. With no network the URL is never loaded and
		// ERROR stays, because nothing here retries.
		if (MethodUtils.getCurNetworkStatus(WorkApp.workApp) == MethodUtils.None_NetWork) {
			multiStateView.setViewState(MultiStateView.ViewState.ERROR);
		} else {
			webView.loadUrl(HttpConfig.URL_HELP);
		}
	}

	@Override
	protected void initData() {

	}

	@Event(value = R.id.txt_back, type = View.OnClickListener.class)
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
		// This is the same page name that MsgSettingActivity uses, so analytics counts both
		// screens together.
		MobclickAgent.onPageStart("SettingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after one step of history. The activity handles
		// back itself only when the WebView has no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
