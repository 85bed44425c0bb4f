/*
 * Shows one message as a web page. initView reads a MessageModel and an optional title from the
 * launching intent, and closes at once if no model was passed. Otherwise it shows the back button
 * and the title, preferring the title extra over the model's own title, and loads the message URL
 * in a ProgressWebView. Page start and end are reported to analytics on resume and pause.
 */
package com.cm.photocomb.ui.menu;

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

public class MsgInfoActivity extends BaseFragmentActivity{

	@ViewInject(R.id.txt_back) private TextView txt_back;
	@ViewInject(R.id.txt_title) private TextView txt_title;
	@ViewInject(R.id.webView) private ProgressWebView webView;
	
	
	private MessageModel msgModel;
	private String title;


	@Override
	protected int getCotentView() {
		return R.layout.activity_msg_info;
	}

	@Override
	protected void initString() {
		
	}

	@Override
	protected void initView() {
		msgModel = (MessageModel)getIntent().getSerializableExtra(IntentCom.Intent_data);
		title = getIntent().getStringExtra("title");
		if(msgModel == null) {
			finish();
		} else {
			txt_back.setVisibility(View.VISIBLE);
			txt_title.setVisibility(View.VISIBLE);
			txt_title.setMaxEms(5);
			if(!TextUtils.isEmpty(title))
				txt_title.setText(title);
			else
				txt_title.setText(msgModel.getTitle());
			
			
			WebSettings ws = webView.getSettings();
	        // JavaScript and script-opened windows are allowed, and database storage is on while
	        // DOM storage is off for the loaded page.
	        ws.setJavaScriptEnabled(true);
	        ws.setJavaScriptCanOpenWindowsAutomatically(true);
	        ws.setDatabaseEnabled(true);
	        ws.setDomStorageEnabled(false);

	        // With no network only a toast is shown and nothing is loaded, so the page stays blank
	        // for this activity instance.
	        if(MethodUtils.getCurNetworkStatus(context) == MethodUtils.None_NetWork){//无网络
	        	MethodUtils.showToast(context.getApplicationContext(), "请连接网络");
	        } else {
	        	webView.loadUrl(msgModel.getUrl());
	        }
		}
	}

	@Override
	protected void initData() {
		
	}
	
	

	@Event(value = { R.id.txt_back})
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back: {
			finish();
			break;
		}

		default:
			break;
		}
	}


	@Override
    public void onResume() {
        super.onResume();
        // The analytics page name is the fixed string SettingFragment, matched by the same name in
        // onPause.
        MobclickAgent.onPageStart("SettingFragment"); //统计页面
    }
    
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingFragment");
    }
	
}
