/*
 * Shows a grid of all persons returned by the photo processor, with the bottom bar hidden. Only
 * the back button acts; the right and left title buttons are bound to the click handler but fall
 * through to the default case.
 */
package com.cm.photocomb.ui.index;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PersonListItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;

import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 人列表
 */
public class PersonListActivity extends BaseFragmentActivity {

    @ViewInject(R.id.layout_bottom)
    private LinearLayout layout_bottom;

    @ViewInject(R.id.grid)
    private GridView myGrid;

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.txt_left)
    private TextView txt_left;

    @ViewInject(R.id.txt_right)
    private TextView txt_right;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;


    private PersonListItemAdapter searchItemAdapter;

    /**
     * Package-private and replaced in initData by the list the photo processor returns.
     */
    List<XPerson> listPerson = new ArrayList<XPerson>();

    @Override
    protected int getCotentView() {
        return R.layout.activity_search_img;
    }

    @Override
    protected void initString() {

    }

    @Override
    protected void initView() {
        layout_bottom.setVisibility(View.GONE);
        txt_back.setVisibility(View.VISIBLE);
        txt_right.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("人像");
    }

    /**
     * txt_right and txt_left are routed here too but reach the default case and do nothing.
     */
    @Event({R.id.txt_back, R.id.txt_right, R.id.txt_left})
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
    protected void initData() {
        searchItemAdapter = new PersonListItemAdapter(context);
        // The returned list is cast to List<XPerson> without a check, and no empty state is shown
        // when it has no entries.
        listPerson = (List<XPerson>) WorkApp.getPhotoProc().getPersonList(0, false, 1);
        searchItemAdapter.setDataList(listPerson);
        myGrid.setAdapter(searchItemAdapter);
    }
}
