/*
 * Lets the user choose which face thumbnail of a person becomes that person's avatar. initView
 * shows txt_title_str and txt_right_str, which initString fills, so it relies on initString having
 * run first. initData loads the person's faces, preselects the face whose thumbnail path equals
 * the current avatar path, and shows an empty state when there are none. Confirm takes the first
 * selected face, updates the head image through the photo processor, broadcasts the position with
 * the new thumbnail path, and closes.
 */
package com.cm.photocomb.ui.index;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.EditHeadItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;

import eldetor.model.XFace;
import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditHeadActivity extends BaseFragmentActivity {
    @ViewInject(R.id.grid)
    private GridView myGrid;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    private EditHeadItemAdapter editHeadItemAdapter;
    private XPerson xPerson;
    private List<XFace> listPerson = new ArrayList<XFace>();
    @ViewInject(R.id.btn_confire)
    private Button btn_confire;
    private String txt_title_str;
    private String txt_right_str;
    /**
     * Read from the intent, -1 when absent, and echoed back in the broadcast.
     */
    private int position;

    @Override
    protected int getCotentView() {
        return R.layout.activity_remove_img;
    }

    @Override
    protected void initView() {
        xPerson = (XPerson) getIntent().getSerializableExtra(IntentCom.Intent_person);
        position = getIntent().getIntExtra(IntentCom.Intent_Position, -1);
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(txt_title_str);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText(txt_right_str);
        btn_confire.setVisibility(View.GONE);
    }

    @Override
    protected void initString() {
        txt_title_str = getString(R.string.EditHeadActivity_title);
        txt_right_str = getString(R.string.confirm);
    }

    @Event({ R.id.txt_back, R.id.txt_right })
    private void onNewClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.txt_right:
                // getSelect is a map keyed by face id; the first value its iterator returns is
                // used, and with no selection a toast asks for one instead.
                if (editHeadItemAdapter.getSelect().size() > 0) {
                    XFace xFace = editHeadItemAdapter.getSelect().values().iterator().next();
                    editRelation(xFace);
                } else {
                	 String toast = getString(R.string.EditHeadActivity_toast1);;
                     MethodUtils.showToast(context.getApplicationContext(),toast);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The head image is changed before the broadcast, so receivers see the new thumbnail path as
     * already applied.
     */
    private void editRelation(XFace xFace) {
        WorkApp.getPhotoProc().editHeadImg(xFace);
        Intent intent = new Intent("com.cm.photocomb.resh.head.data");
        intent.putExtra(IntentCom.Intent_Position, position);
        intent.putExtra(IntentCom.Intent_data, xFace.getFace_thumb_path());
        context.sendBroadcast(intent);
        finish();
    }

    @Override
    protected void initData() {
        // Faces are looked up by the person id converted to a String.
        listPerson = WorkApp.getPhotoProc().getFaceForPerson(xPerson.getPerson_id() + "");
        editHeadItemAdapter = new EditHeadItemAdapter(listPerson, context);
        String avatar_path = xPerson.getAvatar_path();
        // The loop stops at the first face whose thumbnail path equals the avatar path, so at most
        // one face is preselected.
        for (int i = 0; i < listPerson.size(); i++) {
            if (avatar_path.equals(listPerson.get(i).getFace_thumb_path())) {
                editHeadItemAdapter.getSelect().put(listPerson.get(i).getFace_id(), listPerson.get(i));
                break;
            }
        }

        // An empty face list shows the portrait placeholder with its own message instead of an
        // empty grid.
        if (listPerson != null && listPerson.size() == 0) {
            multiStateView.setEmptyViewContent(getResources().getString(R.string.SelectHeadActivity_empty_content));
            multiStateView.setEmptyViewImg(R.drawable.icon_default_portrait);
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        myGrid.setAdapter(editHeadItemAdapter);
    }
}
