/*
 * Opens the web page of a MessageModel passed in the intent, with a title bar showing the intent's
 * title or else the model's own title. The screen closes at once when no model is present, and the
 * page loads only when a network is available. Resume and pause report the page to analytics.
 */
package com.cm.photocomb.ui.more;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.model.MessageModel;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MsgInfoActivity extends BaseFragmentActivity {

	@ViewInject(R.id.webView)
	private ProgressWebView webView;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;

	private MessageModel msgModel;
	private String title;

	@Override
	protected int getCotentView() {
		return R.layout.activity_msg_info;
	}

	@Override
	protected void initView() {
		super.initView();

		msgModel = (MessageModel) getIntent().getSerializableExtra(
				IntentCom.Intent_data);
		title = getIntent().getStringExtra("title");

		// Without a model there is nothing to show, so the activity finishes immediately.
		if (msgModel == null) {
			finish();
		} else {
			txt_back.setVisibility(View.VISIBLE);
			txt_title.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(title)) {
				txt_title.setText(title);
			} else {
				txt_title.setText(msgModel.getTitle());
			}

			// webView
			WebSettings ws = webView.getSettings();
			// JavaScript and window opening are on for the loaded page, while DOM storage is off.
			ws.setJavaScriptEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setDatabaseEnabled(true);
			ws.setDomStorageEnabled(false);

			// Offline, only a toast is shown and the web view stays empty; reopening is needed to
			// load it.
			if (MethodUtils.getCurNetworkStatus(context) == MethodUtils.None_NetWork) {
				MethodUtils.showToast(context, "请连接网络");
			} else {
				webView.loadUrl(msgModel.getUrl());
			}
		}
	}

	@Override
	protected void initData() {
		super.initData();

	}

	@Event({ R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timer that onPause ends under the same name.
		MobclickAgent.onPageStart("SettingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}
}
