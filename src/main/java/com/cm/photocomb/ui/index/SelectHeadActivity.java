/*
 * Lets the user pick one person from the full person list and returns that person to the calling
 * activity. initView reads the incoming person and picture-path extras and sets up a header whose
 * right button confirms the pick. initData loads the persons synchronously, attaches
 * SelectRelationItemAdapter and shows either the grid or an empty view. Confirming hands the
 * selected person to editRelation, which sets RESULT_OK and finishes.
 */
package com.cm.photocomb.ui.index;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.SelectRelationItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;

import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SelectHeadActivity extends BaseFragmentActivity {
    @ViewInject(R.id.btn_confire)
    private Button btn_confire;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.grid)
    private GridView myGrid;
    private String pic_path;
    private SelectRelationItemAdapter searchItemAdapter;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    private XPerson xPerson;
    private List<XPerson> listPerson = new ArrayList();

    protected void initString() {
    }

    protected int getCotentView() {
        return R.layout.activity_remove_img;
    }

    protected void initView() {
        this.xPerson = (XPerson) getIntent().getSerializableExtra(IntentCom.Intent_person);
        this.pic_path = getIntent().getStringExtra(IntentCom.Intent_photo);
        this.btn_confire.setVisibility(8);
        this.txt_back.setVisibility(0);
        this.txt_title.setVisibility(0);
        this.txt_title.setText("选择头像");
        this.txt_right.setVisibility(0);
        this.txt_right.setText("确定");
    }

    /**
     * xUtils routes clicks on the listed view ids here; only txt_right and txt_back are handled.
     */
    @Event({2131427428, 2131427416, 2131427528})
    private void onNewClick(View v) {
        switch (v.getId()) {
            case R.id.txt_right:
                if (this.searchItemAdapter.getSelect().size() > 0) {
                    // Returns the first value from the adapter's selection map; if several are
                    // selected, it is whichever one the map's iterator yields first.
                    editRelation((XPerson) this.searchItemAdapter.getSelect().values().iterator().next());
                    return;
                } else {
                    MethodUtils.showToast(this.context.getApplicationContext(), "请选择一个头像");
                    return;
                }
            case R.id.txt_back:
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * The chosen person goes back under Intent_person with result code -1 (RESULT_OK), so the
     * caller can read it in onActivityResult.
     */
    private void editRelation(XPerson xPerson) {
        Intent intent = new Intent();
        intent.putExtra(IntentCom.Intent_person, xPerson);
        setResult(-1, intent);
        finish();
    }

    protected void initData() {
        this.listPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
        this.searchItemAdapter = new SelectRelationItemAdapter(this.listPerson, this.context);
        this.myGrid.setAdapter(this.searchItemAdapter);
        // A null list counts as content; only a non-null list with zero persons switches to the
        // empty view with the portrait icon.
        if (this.listPerson == null || this.listPerson.size() != 0) {
            this.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            return;
        }
        this.multiStateView.setEmptyViewContent(getResources().getString(R.string.SelectHeadActivity_empty_content));
        this.multiStateView.setEmptyViewImg(R.drawable.icon_default_portrait);
        this.multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }
}
