/*
 * Lets the user assign a photo to a person, either by picking an existing person from a grid or by
 * creating a new one through a dialog. The intent supplies the current person and the photo path.
 * Confirm returns the selected person as RESULT_OK. The add icon opens CreatePersonDialog; its
 * entered name goes straight back when no photo path was given, and otherwise the photo processor
 * creates a person from the photo first.
 */
package com.cm.photocomb.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.SelectRelationItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dialog.CreatePersonDialog;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;

import eldetor.common.XIO;
import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RemovePhotoActivity extends BaseFragmentActivity {
    private static final String TAG = RemovePhotoActivity.class.getSimpleName();

    @ViewInject(R.id.grid)
    private GridView myGrid;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    private SelectRelationItemAdapter searchItemAdapter;
    private XPerson xPerson;
    /**
     * Path of the photo to assign; an empty or absent value changes what createPersonAndResh does.
     */
    private String pic_path;
    private List<XPerson> listPerson = new ArrayList<XPerson>();
    @ViewInject(R.id.btn_confire)
    private Button btn_confire;

    @Override
    protected int getCotentView() {
        return R.layout.activity_remove_img;
    }

    @Override
    protected void initString() {

    }

    @Override
    protected void initView() {
        xPerson = (XPerson) getIntent().getSerializableExtra(IntentCom.Intent_person);
        pic_path = getIntent().getStringExtra(IntentCom.Intent_photo);
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("归类到人物");
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.person_add);
        // Unlike the shared layout's use in EditHeadActivity, the bottom confirm button is shown
        // here and is the confirm action.
        btn_confire.setVisibility(View.VISIBLE);
    }

    @Event({R.id.img_right, R.id.txt_back, R.id.btn_confire})
    private void onNewClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.img_right:
                createPerson();
                break;
            case R.id.btn_confire:
                if (searchItemAdapter.getSelect().size() > 0) {
                    // The first value in the adapter's selection map; this local shadows the
                    // xPerson field read from the intent.
                    XPerson xPerson = searchItemAdapter.getSelect().values().iterator().next();
                    editRelation(xPerson);
                } else {
                    MethodUtils.showToast(context.getApplicationContext(), "请选择一个人物");
                }
                break;
            default:
                break;
        }
    }

    private void createPersonAndResh(final String personName) {
        // The list screens start this screen without a photo: they get the name back and create
        // the person from their selection themselves.
        if (TextUtils.isEmpty(pic_path)) {
            Intent intent = new Intent();
            intent.putExtra(IntentCom.Intent_person_name, personName);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        // The callback's code and msg are not read, and the name is returned whatever they hold.
        WorkApp.getPhotoProc().createPhotoPerson(pic_path, xPerson, personName, -1, new XIO.MsgCallback() {
            @Override
            public void callback(int code, String msg) {
                // setResult and finish are posted to the UI thread, since the callback is not
                // guaranteed to arrive on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // This result carries the name but no person extra, unlike editRelation.
                        // The caller must handle both shapes of RESULT_OK.
                        intent.putExtra(IntentCom.Intent_person_name, personName);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    private void createPerson() {
        // The dialog starts with empty text, and update receives the name the user entered.
        CreatePersonDialog createPersonDialog = new CreatePersonDialog(context, "", new EditUsrInfoActivity.UpdateUser() {
            @Override
            public void update(String value) {
                createPersonAndResh(value);
            }
        });
        // Only the dialog's own controls close it; tapping outside does nothing.
        createPersonDialog.setCanceledOnTouchOutside(false);
        createPersonDialog.show();
    }

    /**
     * Returns the chosen person as the Intent_person extra; the screen itself does no assignment.
     */
    private void editRelation(XPerson xPerson) {
        Intent intent = new Intent();
        intent.putExtra(IntentCom.Intent_person, xPerson);
        setResult(Activity.RESULT_OK, intent);
        LogUtils.d(TAG, "editRelation");
        finish();
    }

    @Override
    protected void initData() {
        // The same person query as PersonListActivity; the selection adapter wraps the returned
        // list.
        listPerson = (List<XPerson>) WorkApp.getPhotoProc().getPersonList(0, false, 1);
        searchItemAdapter = new SelectRelationItemAdapter(listPerson, context);
        myGrid.setAdapter(searchItemAdapter);

        // An empty person list shows the portrait placeholder, and confirm then only shows the
        // toast asking for a choice.
        if (listPerson != null && listPerson.size() == 0) {
            multiStateView.setEmptyViewContent(getResources().getString(R.string.SelectHeadActivity_empty_content));
            multiStateView.setEmptyViewImg(R.drawable.icon_default_portrait);
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }
}
