/*
 * Shows the recognised persons as a selectable grid and runs batch actions on the selected ones: a
 * photo search, linking one person to a contact, deleting, and merging. initData loads the person
 * list on a background thread and posts message 3, so reshData fills the adapter and picks the
 * empty or content state on the main thread. selectMap, keyed by person id, is the selection that
 * the adapter callback, the select-all button and every action read or clear. setEditStatus
 * switches between edit mode (select-all button and bottom action bar) and browse mode, and
 * leaving edit mode clears the selection. After a delete, a merge, a contact-link result or a
 * resume, the list is fetched again with getPersonList(0, false, 1) and pushed into the adapter.
 */
package com.cm.photocomb.ui.index;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.SearchItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.dialog.MergeDialog;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.MultiStateView;

import eldetor.common.XIO;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SearchPersonActivity extends BaseFragmentActivity {
    @ViewInject(R.id.img_instruction)
    private ImageView img_instruction;
    @ViewInject(R.id.layout_bottom)
    private LinearLayout layout_bottom;
    /**
     * Main person chosen in MergeDialog; stored together with personName so that handler message 1
     * can pass both to mergePerson.
     */
    private XPerson mainMergeXPerson;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.grid)
    private GridView myGrid;
    private String personName;
    private SearchItemAdapter searchItemAdapter;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_left)
    private TextView txt_left;
    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    /**
     * Null until the background load in initData finishes; the select callback and the select-all
     * button read its size, so they rely on that load having completed.
     */
    private List<XPerson> mListPerson;
    /**
     * Keyed by person id, so tapping the same person twice removes it again; reshData hands this
     * same map to the adapter so it can mark the selected cells.
     */
    private HashMap<Integer, XPerson> selectMap = new HashMap<>();
    /**
     * True while every loaded person is selected and txt_left shows the invert label instead of
     * select-all.
     */
    private boolean isSelectedAll = false;
    /**
     * Starts true so the adapter is built in edit mode, matching the header and bottom bar that
     * initView shows.
     */
    private boolean isEditStatus = true;
    private String title = "人像";
    /**
     * Request code for ContactRelatedActivity, checked again in onActivityResult.
     */
    private int RELATED_PHOTO = 3001;
    // 1: merge selected persons, 2: delete selected persons, 3: show loaded data
    private Handler handler = new Handler() {
        // The Handler is created while the activity is constructed on the main thread, so these
        // cases run on the UI thread even when the message is sent from the loader thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    SearchPersonActivity.this.mergePerson(SearchPersonActivity.this.mainMergeXPerson, SearchPersonActivity.this.personName);
                    return;
                case 2:
                    SearchPersonActivity.this.deletePerson();
                    return;
                case 3:
                    SearchPersonActivity.this.reshData();
                    return;
                default:
                    return;
            }
        }
    };

    protected void initString() {
    }

    protected int getCotentView() {
        return R.layout.activity_search_img;
    }

    /**
     * Sets up the header in edit mode and keeps the state view loading; the adapter is built here
     * but is only attached to the grid in reshData.
     */
    protected void initView() {
        this.txt_title.setVisibility(0);
        this.txt_title.setText("人像");
        this.txt_right.setVisibility(0);
        this.txt_right.setText("取消");
        this.txt_back.setVisibility(8);
        this.txt_left.setVisibility(0);
        this.txt_left.setText("全选");
        this.layout_bottom.setVisibility(0);
        this.multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        this.searchItemAdapter = new SearchItemAdapter(this.context, new SearchItemAdapter.SelectPerson() {
            // Toggles this person's membership by id and then shows or hides the check mark and
            // mask for that cell. Example: with 3 persons loaded and 2 selected, selecting the
            // third gives 3 == 3, so the label flips to invert and isSelectedAll becomes true;
            // tapping it again drops back to 2 and resets the label.
            public void select(XPerson photo, ImageView img_select, ImageView imgItemMask) {
                if (SearchPersonActivity.this.selectMap.containsKey(Integer.valueOf(photo.getPerson_id()))) {
                    SearchPersonActivity.this.selectMap.remove(Integer.valueOf(photo.getPerson_id()));
                } else {
                    SearchPersonActivity.this.selectMap.put(Integer.valueOf(photo.getPerson_id()), photo);
                }
                if (SearchPersonActivity.this.selectMap == null || !SearchPersonActivity.this.selectMap.containsKey(Integer.valueOf(photo.getPerson_id()))) {
                    img_select.setVisibility(8);
                    imgItemMask.setVisibility(8);
                } else {
                    img_select.setVisibility(0);
                    imgItemMask.setVisibility(0);
                }
                // Deselecting the last person leaves edit mode; setEditStatus(false) also clears
                // the map and refreshes the grid.
                if (SearchPersonActivity.this.selectMap.size() == 0) {
                    SearchPersonActivity.this.setEditStatus(false);
                } else {
                    SearchPersonActivity.this.setEditStatus(true);
                }
                if (SearchPersonActivity.this.mListPerson.size() == SearchPersonActivity.this.selectMap.size()) {
                    SearchPersonActivity.this.txt_left.setText("反选");
                    SearchPersonActivity.this.isSelectedAll = true;
                    return;
                }
                SearchPersonActivity.this.txt_left.setText("全选");
                SearchPersonActivity.this.isSelectedAll = false;
            }
        }, new UpdateData() {
            // Adapter-triggered refresh: re-fetches the list on the calling thread and replaces
            // the adapter contents.
            public void update() {
                SearchPersonActivity.this.mListPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
                SearchPersonActivity.this.searchItemAdapter.addAll(SearchPersonActivity.this.mListPerson);
            }

            public void confire() {
            }

            public void cancel() {
            }
        }, this.isEditStatus);
    }

    protected void initData() {
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread; the UI is touched only after message 3 reaches the
                // handler.
                SearchPersonActivity.this.mListPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
                SearchPersonActivity.this.handler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * Attaches the shared selection map, then either shows the empty view and leaves edit mode, or
     * shows the content and the instruction overlay.
     */
    private void reshData() {
        // Starts as 0 (View.VISIBLE) and becomes 8 (View.GONE) when the isFirstSearchPerson
        // preference is false, so the overlay only shows until the user dismisses it.
        int i = 0;
        this.searchItemAdapter.setSelectMap(this.selectMap);
        if (this.mListPerson.size() == 0) {
            setEditStatus(false);
            this.multiStateView.setEmptyViewImg(R.drawable.icon_default_portrait);
            this.multiStateView.setEmptyViewContent("暂未识别到人像");
            this.multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            this.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            Boolean isFirstSearchPerson = WorkApp.getShare().getBoolean("isFirstSearchPerson");
            ImageView imageView = this.img_instruction;
            if (!isFirstSearchPerson.booleanValue()) {
                i = 8;
            }
            imageView.setVisibility(i);
        }
        this.searchItemAdapter.addAll(this.mListPerson);
        this.myGrid.setAdapter(this.searchItemAdapter);
    }

    /**
     * Edit mode gives the grid a 50dp bottom margin so the action bar does not cover the last row.
     * Browse mode uses a 2dp margin, clears the selection and hides the bar. Both layouts use
     * MATCH_PARENT width and WRAP_CONTENT height and place the grid below head_layout.
     */
    private void setEditStatus(boolean isEdite) {
        if (isEdite) {
            this.txt_right.setVisibility(0);
            this.txt_right.setText("取消");
            this.txt_back.setVisibility(8);
            this.txt_left.setVisibility(0);
            this.txt_left.setText("全选");
            this.layout_bottom.setVisibility(0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins(DimenUtils.dp2px(this.context, 2), DimenUtils.dp2px(this.context, 2), DimenUtils.dp2px(this.context, 2), DimenUtils.dp2px(this, 50));
            params.addRule(3, R.id.head_layout);
            this.myGrid.setLayoutParams(params);
        } else {
            this.selectMap.clear();
            this.searchItemAdapter.notifyDataSetChanged();
            this.isEditStatus = false;
            this.txt_right.setVisibility(0);
            this.txt_right.setText("编辑");
            this.txt_back.setVisibility(0);
            this.txt_left.setVisibility(8);
            this.layout_bottom.setVisibility(8);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, -2);
            params2.setMargins(DimenUtils.dp2px(this.context, 2), DimenUtils.dp2px(this.context, 2), DimenUtils.dp2px(this.context, 2), DimenUtils.dp2px(this.context, 2));
            params2.addRule(3, R.id.head_layout);
            this.myGrid.setLayoutParams(params2);
        }
        this.isEditStatus = isEdite;
        this.searchItemAdapter.setEditStatus(this.isEditStatus);
    }

    /**
     * xUtils routes clicks on the listed view ids to this method; only the ids matched in the
     * switch do anything.
     */
    @Event({2131427547, 2131427445, 2131427416, 2131427417, 2131427428, 2131427546, 2131427360, 2131427548, 2131427437})
    private void onNewClick(View v) {
        switch (v.getId()) {
            case R.id.txt_search:
                if (this.selectMap.size() == 0) {
                    MethodUtils.showToast(this.context.getApplicationContext(), "请最少选择一个头像");
                    return;
                }
                // Searches with every selected person at once; with more than one person, an empty
                // result means no shared photo, hence the separate group-photo message below.
                ArrayList<XPerson> mTPersonList = new ArrayList<>(this.selectMap.values());
                List<XPhoto> listPhoto = WorkApp.getPhotoProc().personPhotoSearch(mTPersonList);
                if (listPhoto == null || listPhoto.size() <= 0) {
                    if (mTPersonList.size() == 1) {
                        MethodUtils.showToast(this.context.getApplicationContext(), "没有搜索到照片，请重新选择");
                        return;
                    } else {
                        MethodUtils.showToast(this.context.getApplicationContext(), "没有搜索到合照，请重新选择");
                        return;
                    }
                } else {
                    Intent intent = new Intent(this.context, OtherImgListActivity.class);
                    // The result list is cast to ArrayList so it can travel as a Serializable
                    // extra to OtherImgListActivity.
                    intent.putExtra(IntentCom.Intent_photo, (ArrayList) listPhoto);
                    intent.putExtra("title", "搜索结果");
                    startActivity(intent);
                    return;
                }
            case R.id.txt_related:
                // Linking to a contact needs exactly one selected person; that person is sent to
                // ContactRelatedActivity, and onActivityResult reloads the list when a result
                // comes back.
                if (this.selectMap.size() < 1) {
                    MethodUtils.showToast(this.context.getApplicationContext(), "请最少选择一个头像");
                    return;
                } else if (this.selectMap.size() > 1) {
                    MethodUtils.showToast(this.context.getApplicationContext(), "只能选择一个头像关联");
                    return;
                } else {
                    List<XPerson> contactList = new ArrayList<>(this.selectMap.values());
                    Intent intent2 = new Intent(this, ContactRelatedActivity.class);
                    intent2.putExtra(IntentCom.Intent_person, contactList.get(0));
                    startActivityForResult(intent2, this.RELATED_PHOTO);
                    return;
                }
            case R.id.img_instruction:
                // Persisting false makes reshData keep the overlay hidden on later loads.
                this.img_instruction.setVisibility(8);
                WorkApp.getShare().put("isFirstSearchPerson", Boolean.valueOf(false));
                return;
            case R.id.txt_delete:
                if (this.selectMap.size() == 0) {
                    MethodUtils.showToast(this.context.getApplicationContext(), "请最少选择一个头像");
                    return;
                } else {
                    // Deletion goes through handler message 2, which opens the confirmation dialog
                    // in deletePerson.
                    this.handler.sendEmptyMessage(2);
                    return;
                }
            case R.id.txt_merge:
                // A merge needs at least two persons.
                if (this.selectMap.size() < 2) {
                    MethodUtils.showToast(this.context.getApplicationContext(), "请选择至少两个头像进行合并操作");
                    return;
                }
                List<XPerson> mergeList = new ArrayList<>();
                // Persons that were given a name come before the default-named ones
                for (XPerson person : this.selectMap.values()) {
                    // Each custom-named person is inserted at index 0, so among several custom
                    // names their final order is the reverse of the map's iteration order, while
                    // default-named ones keep that order at the end.
                    if (!person.getPerson_name().startsWith("人物")) {
                        mergeList.add(0, person);
                    } else {
                        mergeList.add(person);
                    }
                }
                new MergeDialog(this.context, mergeList, new MergeDialog.OnMergerPersonListener() {
                    // The dialog supplies the main person and the final name; they are stored in
                    // fields because handler message 1 carries no data.
                    public void onMergerPersonListener(XPerson xPerson, String name) {
                        SearchPersonActivity.this.mainMergeXPerson = xPerson;
                        SearchPersonActivity.this.personName = name;
                        SearchPersonActivity.this.handler.sendEmptyMessage(1);
                    }
                }).show();
                return;
            case R.id.txt_back:
                // In edit mode, back only leaves edit mode; it finishes the activity only from
                // browse mode.
                if (this.isEditStatus) {
                    setEditStatus(false);
                    return;
                } else {
                    finish();
                    return;
                }
            case R.id.txt_left:
                if (!this.isSelectedAll) {
                    for (int i = 0; i < this.mListPerson.size(); i++) {
                        this.selectMap.put(Integer.valueOf(this.mListPerson.get(i).getPerson_id()), this.mListPerson.get(i));
                    }
                    this.searchItemAdapter.notifyDataSetChanged();
                    this.isSelectedAll = true;
                    // setEditStatus(true) writes the select-all label, so the invert label has to
                    // be set after it.
                    setEditStatus(true);
                    this.txt_left.setText("反选");
                    return;
                }
                this.selectMap.clear();
                this.searchItemAdapter.notifyDataSetChanged();
                this.isSelectedAll = false;
                setEditStatus(true);
                this.txt_left.setText("全选");
                return;
            case R.id.txt_right:
                // The right header button toggles between edit mode and browse mode.
                if (!this.isEditStatus) {
                    setEditStatus(true);
                    return;
                } else {
                    setEditStatus(false);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The deletion runs inside the dialog's update callback. It hides the selected persons, clears
     * both this map and the adapter's map, reloads the list and broadcasts action_refresh_person
     * so other screens can refresh.
     */
    private void deletePerson() {
        ConfireDialog dialog = new ConfireDialog(this.context, "", "确定删除人物吗？", new UpdateData() {
            public void confire() {
            }

            public void cancel() {
            }

            public void update() {
                ProgressDialogUtil.startProgress(SearchPersonActivity.this.context, "正在删除");
                List<XPerson> deleteList = new ArrayList<>(SearchPersonActivity.this.selectMap.values());
                WorkApp.getPhotoProc().hidePersons(deleteList);
                ProgressDialogUtil.stopProgress();
                MethodUtils.showToast(SearchPersonActivity.this.context.getApplicationContext(), "删除成功");
                SearchPersonActivity.this.selectMap.clear();
                SearchPersonActivity.this.searchItemAdapter.getSelectMap().clear();
                SearchPersonActivity.this.mListPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
                SearchPersonActivity.this.searchItemAdapter.addAll(SearchPersonActivity.this.mListPerson);
                MethodUtils.sendBroadcastReceiver(SearchPersonActivity.this.context, "action_refresh_person");
            }
        });
        dialog.show();
    }

    private void mergePerson(XPerson xPerson, String name) {
        // Passes every selected person, including the chosen main person, together with the new
        // name. On the callback it clears the selections, reloads the list and broadcasts a
        // refresh action.
        List<XPerson> mergePerson = new ArrayList<>(this.selectMap.values());
        WorkApp.getPhotoProc().mergePerson(mergePerson, xPerson, name, new XIO.MsgCallback() {
            public void callback(int tag, String msg) {
                MethodUtils.showToast(SearchPersonActivity.this.context.getApplicationContext(), "合并成功");
                ProgressDialogUtil.stopProgress();
                SearchPersonActivity.this.selectMap.clear();
                SearchPersonActivity.this.searchItemAdapter.getSelectMap().clear();
                SearchPersonActivity.this.mListPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
                SearchPersonActivity.this.searchItemAdapter.addAll(SearchPersonActivity.this.mListPerson);
                MethodUtils.sendBroadcastReceiver(SearchPersonActivity.this.context, "com.cm.photocomb.resh.data");
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) with data from the contact-link request reloads the list and
        // reattaches the adapter; other results are ignored.
        if (resultCode == -1) {
            if (data != null && requestCode == this.RELATED_PHOTO) {
                this.selectMap.clear();
                this.searchItemAdapter.getSelectMap().clear();
                this.mListPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
                this.searchItemAdapter.addAll(this.mListPerson);
                this.myGrid.setAdapter(this.searchItemAdapter);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For KEYCODE_BACK (4) this mirrors txt_back, and it also hides the instruction overlay
        // when leaving edit mode.
        if (keyCode == 4) {
            if (this.isEditStatus) {
                this.img_instruction.setVisibility(8);
                setEditStatus(false);
            } else {
                finish();
            }
        }
        return false;
    }

    protected void onResume() {
        // The adapter is null until initView has run; after that, each resume reloads the list so
        // changes made on other screens appear.
        if (this.searchItemAdapter != null) {
            this.mListPerson = WorkApp.getPhotoProc().getPersonList(0, false, 1);
            this.searchItemAdapter.addAll(this.mListPerson);
        }
        super.onResume();
    }
}
