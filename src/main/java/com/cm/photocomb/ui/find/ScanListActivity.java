/*
 * Loads URL_SCAN_LIST in a WebView with JavaScript and DOM storage turned on. The right-hand image
 * opens ScanFaceAtivity. Back first steps through the WebView history and leaves the screen only
 * when there is nothing left to go back to.
 */
package com.cm.photocomb.ui.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.http.HttpConfig;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 一扫即走：在 WebView 中显示 URL_SCAN_LIST，右上角进入人脸扫描
 */
public class ScanListActivity extends BaseFragmentActivity {

	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	protected int getCotentView() {
		return R.layout.activity_scan_list;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		img_right.setImageResource(R.drawable.icon_scan);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		// With a WebViewClient set, links load inside this view instead of being handed to an
		// external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(HttpConfig.URL_SCAN_LIST);
	}

	@Event(value = { R.id.txt_back, R.id.img_right })
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.img_right:
			startActivity(new Intent(context, ScanFaceAtivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity is not finished while history remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
