/*
 * Shows the user's local photo buckets, loaded from AlbumHelper, in a two-column grid. initView
 * sets up the grid and a loading state. initData calls getTagPhotoData, which reads the buckets
 * synchronously, binds a ClassifyOtherAdapter and switches to the empty or content state according
 * to the list size. The back text closes the screen.
 */
package com.cm.photocomb.ui.menu;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.ClassifyOtherAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * 
 * 标签照片Act
 * 
 */
public class UCTagPhotoActivity extends BaseFragmentActivity
{
    private static final String TAG = "UCTagPhotoActivity";

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.recy_photo)
    private RecyclerView recy_photo;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    // 分类照片
    private List<ImageBucketModel> listOther = new ArrayList<ImageBucketModel>();
    // 分类照片适配器
    private ClassifyOtherAdapter classifyOtherAdapter;

    @Override
    protected int getCotentView()
    {
        return R.layout.activity_uc_tag_photo;
    }

    @Override
    protected void initView()
    {
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("我的标签");
        // The grid shows two items per row.
        RecyclerView.LayoutManager cityLayoutManager = new GridLayoutManager(context, 2);
        recy_photo.setLayoutManager(cityLayoutManager);
        // getTagPhotoData is what moves the view out of LOADING, to EMPTY or CONTENT; no ERROR
        // state is set anywhere here.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
    }

    @Override
    protected void initData()
    {
        getTagPhotoData();
    }
    @Override
    protected void initString()
    {
    }

    /**
     * 个人标签照片
     */
    private void getTagPhotoData()
    {
        AlbumHelper.getHelper().init(context);
        // The result replaces the field's initial empty list, and its size is read below, so it
        // must not be null.
        listOther = AlbumHelper.getHelper().getImagesBucketList(false);
        classifyOtherAdapter = new ClassifyOtherAdapter(listOther, context);
        // The adapter is bound whether or not the list is empty.
        recy_photo.setAdapter(classifyOtherAdapter);
        if (listOther.size() == 0)
        {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else
        {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            // This is set only when there is content; in the EMPTY case the state view keeps its
            // clickability.
            multiStateView.setClickable(false);
        }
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

    @Override
    protected void onDestroy()
    {
        // This only calls super; nothing else is released here.
        super.onDestroy();

    }
}
