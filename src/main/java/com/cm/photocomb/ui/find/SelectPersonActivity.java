/*
 * Lets the user pick one person to use when correcting a relation for the person passed in the
 * intent. initData reads the relation code and the current person, then fills a grid with the
 * processor's person list. The confirm button takes the first selected person and calls
 * editRelation. That call either closes the screen at once or runs the processor's edit with a
 * progress dialog and returns RESULT_OK when the callback fires.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.SelectRelationItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;

import eldetor.common.XIO;
import eldetor.model.XPerson;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SelectPersonActivity extends BaseFragmentActivity {

    /**
     * The relation code is kept as text and parsed with Integer.valueOf only when the edit runs,
     * so null or non-numeric text throws NumberFormatException at that point.
     */
    private String strRelation;
    private XPerson xNowPerson;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    @ViewInject(R.id.grid)
    private GridView myGrid;
    private SelectRelationItemAdapter searchItemAdapter;

    @Override
    protected int getCotentView() {
        return R.layout.activity_search_img;
    }

    @Override
    protected void initView() {
        super.initView();
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("修正亲密关系");
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("确定");
    }

    @Event(value = {R.id.txt_right, R.id.txt_back})
    private void onNewClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            // 确定
            case R.id.txt_right:

                // Only one person is used: when several are selected, the first value the
                // selection map's iterator returns is the one taken.
                if (searchItemAdapter.getSelect().size() > 0) {
                    XPerson xPerson = searchItemAdapter.getSelect().values().iterator().next();
                    editRelation(xPerson);
                } else {
                    MethodUtils.showToast(context, "请选择一个");
                }
                break;
            default:
                break;
        }
    }

    private void editRelation(XPerson xPerson) {

        // Choosing the same person ID as the one being edited closes the screen without calling
        // the processor and without setting a result.
        if (xNowPerson.getPerson_id() == xPerson.getPerson_id()) {
            finish();
        } else {
            ProgressDialogUtil.startProgress(context, "正在修正关系");
            // The callback stops the progress dialog before setting RESULT_OK and finishing, so
            // the dialog is closed before the screen goes away.
            WorkApp.getPhotoProc().editRelation(xPerson, Integer.valueOf(strRelation), -1, new XIO.DoneCallback() {

                @Override
                public void callback() {

                    ProgressDialogUtil.stopProgress();
                    setResult(RESULT_OK, new Intent());
                    finish();

                }
            });

        }

    }

    @Override
    protected void initData() {
        super.initData();
        strRelation = getIntent().getStringExtra(IntentCom.Intent_person_relation);
        xNowPerson = (XPerson) getIntent().getSerializableExtra(IntentCom.Intent_person);
        // With no person in the intent the screen closes, and searchItemAdapter is never created.
        if (xNowPerson == null) {
            finish();
        } else {
            List<XPerson> listPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
            searchItemAdapter = new SelectRelationItemAdapter(listPerson, context);
            myGrid.setAdapter(searchItemAdapter);
        }
    }

}
