/*
 * Shows a generated photo result page whose URL, title and share texts arrive as intent extras,
 * with a share button in the title bar. initView fills the title bar and puts the state view in
 * loading; getHttpData, called from initData, configures the WebView and loads the URL. Only the
 * page-finished callback switches the state view to content. Sharing sends the result URL with the
 * given title and text, and onDestroy removes the WebView from its parent before destroying it.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.model.ShareModel;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ShareSdkUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.MultiStateView.ViewState;

import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class XmasPhotoResultActivity extends BaseFragmentActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;

    @ViewInject(R.id.txt_right)
    private TextView txt_right;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    /** webView's parent Layout **/
    @ViewInject(R.id.my_layout)
    private RelativeLayout my_layout;

    /**
     * Both the page to load and the link that is shared; an empty value blocks sharing.
     */
    private String resultUrl;

    private String shareTitle;

    private String shareContent;

    private WebSettings ws;

    @Override
    protected void initString() {}

    @Override
    protected int getCotentView() {
        return R.layout.activity_scan_result;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        resultUrl = intent.getStringExtra(IntentCom.Intent_PHOTO_RESULT_URL);
        String title = intent.getStringExtra(IntentCom.Intent_PHOTO_TEMPLATE_NAME);
        shareTitle = intent.getStringExtra(IntentCom.Intent_PHOTO_RESULT_SHARE_TITLE);
        shareContent = intent.getStringExtra(IntentCom.Intent_PHOTO_RESULT_SHARE_CONTENT);

        txt_title.setVisibility(View.VISIBLE);
        // Concatenation shows a missing title as the text "null" instead of failing.
        txt_title.setText("" + title);
        txt_back.setVisibility(View.VISIBLE);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("分享");

        // Stays in loading until onPageFinished; a failed load does not change it.
        multiStateView.setViewState(ViewState.LOADING);
    }

    @Override
    protected void initData() {
        getHttpData();
    }

    private void getHttpData() {
        ws = webView.getSettings();
        // Clearing cache and history before loading makes the page come fresh from the server and
        // leaves the back key nothing earlier than this result to return to.
        webView.clearCache(true);
        webView.clearHistory();
        ws.setJavaScriptEnabled(true);// support JavaScript
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);// support storage
        webView.loadUrl(resultUrl);
        // Only onPageFinished adds behaviour; the other overrides just call the default
        // implementation.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                multiStateView.setViewState(ViewState.CONTENT);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // detach the WebView from its parent before destroying it
            my_layout.removeView(webView);
            webView.destroy();
        }
    }

    @Event(value = { R.id.txt_back, R.id.txt_right })
    private void onNewClick(View view) {
        switch (view.getId()) {
        case R.id.txt_back:
            finish();
            break;
        case R.id.txt_right:
            // TextUtils.isEmpty also returns true for null, so both a missing and an empty URL get
            // the warning toast.
            if (resultUrl != null && !TextUtils.isEmpty(resultUrl)) {
                sharePic();
            } else {
                MethodUtils.showToast(context.getApplicationContext(), "亲，网址有问题，不能分享哦");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back first walks pages opened within the WebView and closes the activity only when there
        // is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 分享图片
    private void sharePic() {
        ShareModel shareBean = new ShareModel();
        // A missing share text or title becomes "null" through concatenation instead of a null
        // field.
        shareBean.setText(shareContent + "");
        shareBean.setUrl(resultUrl);
        shareBean.setSiteUrl(resultUrl);
        shareBean.setImageUrl(HttpConfig.SHARE_ICON);
        shareBean.setTitleUrl(resultUrl);
        shareBean.setTitle(shareTitle + "");
        ShareSdkUtils.share(context, shareBean, new OnekeyShare() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ShareSdkUtils.updateShareInfo(platform);
                // updateShareInfo runs for every platform; only the platform named "SinaWeibo"
                // gets a success toast, posted to the UI thread with runOnUiThread.
                if (platform.getDb().getPlatformNname().equals("SinaWeibo")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MethodUtils.showToast(context.getApplicationContext(), "分享成功");
                        }
                    });
                }
                super.onComplete(platform, i, hashMap);
            }
        });
    }

}
