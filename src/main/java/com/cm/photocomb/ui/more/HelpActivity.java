/*
 * Shows the help page in a WebView below a title bar whose back text reads "更多". The page is
 * covered with a loading state until the WebView reports that it has finished, and then the
 * content is shown.
 */
package com.cm.photocomb.ui.more;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.view.MultiStateView;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 帮助展示页面
 * 
 */
public class HelpActivity extends BaseFragmentActivity {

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
        return R.layout.activity_permit;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        super.initView();
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("使用帮助");
        txt_back.setText("更多");

        // JavaScript, zoom with built-in controls, DOM storage, the database API and the
        // application cache are all enabled before the page is requested.
        WebSettings ws = webView.getSettings();
        ws.setDomStorageEnabled(true);// 启用DOM本地存储API
        ws.setAppCacheEnabled(true);// 启用或禁用应用程序缓存api
        // 1024 * 1024 * 8 is 8,388,608 bytes.
        ws.setAppCacheMaxSize(1024 * 1024 * 8);// 设置应用程序缓存内容的最大值
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        webView.loadUrl("https://www.help-site.example/faq.html");
        // The loading state stays until onPageFinished below switches the view to its content
        // state.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                super.onPageFinished(view, url);
            }
            
        });
    }

    /**
     * This adds nothing to the base class's data setup.
     */
    @Override
    protected void initData() {
        super.initData();
    }

    @Event(value = { R.id.txt_back })
    private void onNewClick(View v) {
        switch (v.getId()) {
        case R.id.txt_back:
            finish();
            break;
        }
    }
    /**
     * Analytics page timing starts here and ends in onPause, so each visible period is reported.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingFragment");
    }

}
