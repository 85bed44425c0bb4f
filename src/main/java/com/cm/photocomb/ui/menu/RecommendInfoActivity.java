/*
 * Displays one recommended message in detail. The MessageModel from the Intent supplies the body,
 * which is rendered as HTML, and a title that a separate "title" extra overrides when it is
 * non-empty. Without a message the activity closes at once; the back text also closes it. Resume
 * and pause report page start and page end to the analytics agent.
 */
package com.cm.photocomb.ui.menu;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.model.MessageModel;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * 
 * 推荐消息详情
 * 
 */
public class RecommendInfoActivity extends BaseFragmentActivity
{

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_content)
    private TextView txt_content;

    private String url;
    private MessageModel msgModel;
    private String title;

    @Override
    protected int getCotentView()
    {
        return R.layout.activity_recommend_info;
    }

    @Override
    protected void initView()
    {
        msgModel = (MessageModel) getIntent().getSerializableExtra(IntentCom.Intent_data);
        title = getIntent().getStringExtra("title");
        // This guards the later getTitle and getContent calls; returning after finish skips all
        // the view setup.
        if (msgModel == null)
        {
            finish();
            return;
        }
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        // For example, a "title" extra that is "" or absent falls back to the message's own title.
        if (!TextUtils.isEmpty(title))
        {
            txt_title.setText(title);
        } else
        {
            txt_title.setText(msgModel.getTitle());
        }
        txt_content.setText(Html.fromHtml(msgModel.getContent()));
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initString()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("SettingFragment"); // 统计页面
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // This uses the same page label as onPageStart so that the two calls pair up.
        MobclickAgent.onPageEnd("SettingFragment");
    }

    // 绑定点击事件
    @Event(value =
    { R.id.txt_back })
    private void onNewClick(View v)
    {
        switch (v.getId())
        {
        case R.id.txt_back:
            finish();
            break;
        }
    }
}
