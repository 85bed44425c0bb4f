/*
 * Lets the user name a custom category and pick its icon from a four-column grid of icons fetched
 * from the server. initView reads the ICON_TYPE extra and shows the loading state. initData binds
 * the adapter to resultList and then calls getData. A successful response replaces resultList and
 * is cached under "create_new_icon_data", so a failed request can fall back to the last good copy.
 * On add, a name that is neither an existing icon name nor an existing album is saved as a local
 * album plus an icon row and broadcast; it is then either returned to the caller or announced with
 * a toast before the screen closes.
 */
package com.cm.photocomb.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.CreateNewIconAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.CreateNewIconModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.LocalAlbumModel;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CreateNewIconActivity extends BaseFragmentActivity implements OnRecyclerViewItemClickListener {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.recyclerview_info)
    private RecyclerView recyclerview_info;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.edit_tag)
    private EditText edit_tag;
    @ViewInject(R.id.btn_add)
    private Button btn_add;
    private int pageNum = 0;
    private int pageSize = 10;
    private CreateNewIconAdapter newIconAdapter;
    /**
     * The adapter is built on this list, but getData assigns a new list to the field and pushes it
     * with setListsClear; the add button reads the chosen icon URL from whatever list the field
     * holds then.
     */
    private List<CreateNewIconModel> resultList = new ArrayList<>();
    /**
     * Sent as "type" in the icon request body; nothing shown changes it from 0.
     */
    private int type = 0;
    /**
     * Nonzero means the screen was opened for a result, so the new item goes back through
     * setResult instead of a toast.
     */
    private int iconType=0;

    @Override
    protected int getCotentView() {
        return R.layout.activity_create_new_icon;
    }

    @Override
    protected void initView() {
        // Defaults to 0 when the extra is absent, which selects the toast path after saving.
        iconType=getIntent().getIntExtra("ICON_TYPE", 0);
        txt_back.setVisibility(View.VISIBLE);
        txt_title.setText("自定义分类");
        txt_title.setVisibility(View.VISIBLE);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerview_info.setLayoutManager(layoutManager);
        // The loading state stays until one of the request callbacks sets another state.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
    }

    @Override
    protected void initString() {

    }

    @Override
    protected void initData() {
        newIconAdapter = new CreateNewIconAdapter(context, resultList);
        newIconAdapter.setOnItemClickListener(this);
        recyclerview_info.setAdapter(newIconAdapter);
        // Runs after setAdapter, because the response callbacks call setListsClear on
        // newIconAdapter.
        getData();
    }

    //GET_SORT_ICON
    private void getData() {
        // Body is the base JSON with a nested "data" object holding type; a JSONException is only
        // printed, and the request is still sent.
        JSONObject json = HttpJsonData.getJsonBase();

        JSONObject data = new JSONObject();

        try {
            data.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpBus().startHttp(HttpConfig.URL_GET_SORT_ICON, json, new HttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                // An empty response body skips parsing, so the previous resultList, empty at
                // first, decides the state below.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    Gson gson = new Gson();
                    // Gson returns null when "resultList" is missing, because optString then gives
                    // "", so an empty list is used instead.
                    resultList = gson.fromJson(json.optString("resultList"), new TypeToken<List<CreateNewIconModel>>() {
                    }.getType());
                    if (resultList == null) {
                        resultList = new ArrayList<CreateNewIconModel>();
                    }
                    // Only a non-empty raw response is cached, so onFailure restores the last list
                    // that actually arrived.
                    WorkApp.getShare().put("create_new_icon_data", data);
                    newIconAdapter.setListsClear(resultList);
                }
                // Example: a response whose resultList holds 8 icons shows CONTENT; one with 0
                // icons shows EMPTY.
                if (resultList.size() == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                }
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                // Sets CONTENT without looking at resultList's size.
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                // Falls back to the cached response from the last successful request; with nothing
                // cached, the current list decides the state.
                String data = WorkApp.getShare().getString("create_new_icon_data");
                try {
                    if (data != null && !TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        Gson gson = new Gson();
                        resultList = gson.fromJson(json.optString("resultList"), new TypeToken<List<CreateNewIconModel>>() {
                        }.getType());
                        newIconAdapter.setListsClear(resultList);
                    }
                    if (resultList.size() == 0) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                } catch (Exception e1) {
                    // Logs the request's exception e, not the parse exception e1.
                    LogUtils.e(e.toString());
                }
            }
        });
    }

    @Event({R.id.txt_back, R.id.btn_add})
    private void onNewClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.txt_back:
                // Hides the keyboard before closing so it does not stay on screen over the
                // previous screen.
                MethodUtils.hideSoft(context, edit_tag);
                finish();
                break;
            case R.id.btn_add:
                try {
                    // Trimmed, so input of only spaces counts as empty and gets the prompt toast.
                    String content = edit_tag.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        String toast = "请输入您的自定义分类";
                        MethodUtils.showToast(getApplicationContext(), toast);
                    } else {
                        boolean isExistRet = Database.getInstance(context).isExistIconName(content);
                        // Rejects a name already used by an icon or by an album; for example, if
                        // an album named "Travel" exists, typing "Travel" shows toast2 and saves
                        // nothing.
                        if (!isExistRet&&!Database.getInstance(context).isExistAlbum(content)) {
                            // Uses the grid item at the adapter's selected position, so resultList
                            // must be non-empty and that position must be in range. Otherwise get
                            // throws and the catch below only logs, before any row is saved.
                            String imgIcon = resultList.get(newIconAdapter.getSelectPosition()).getUrl() + "";
                            LocalAlbumModel locaAlbum = new LocalAlbumModel();
                            locaAlbum.setName(content);
                            locaAlbum.setIsSystemAblum(false);
                            // The album row is saved before the icon row, so if the icon save
                            // throws, the album row remains while the catch only logs.
                            Database.getInstance(context).save(locaAlbum);

                            ItemIconModel itemModel = new ItemIconModel();
                            itemModel.setName(content);
                            itemModel.setImgIcon(imgIcon);
                            itemModel.setStatus(1);
                            itemModel.setIsDelete(2);
                            itemModel.setNum("0张");
                            // The row id returned by save becomes the item's id, narrowed from
                            // long to int.
                            long id = Database.getInstance(context).save(itemModel);
                            itemModel.setId((int) id);
                            // The broadcast carries the saved item, id included, as the
                            // IntentCom.Intent_create_new_icon extra.
                            Intent intent = new Intent("action_create_new_icon");
                            intent.putExtra(IntentCom.Intent_create_new_icon, itemModel);
                            context.sendBroadcast(intent);
                            MethodUtils.hideSoft(context, edit_tag);
                            // A caller that passed a nonzero ICON_TYPE gets the item back in the
                            // result; other callers get a toast instead.
                            if (iconType!=0){
                                Intent data=new Intent();
                                data.putExtra(IntentCom.Intent_data, itemModel);
                                setResult(Activity.RESULT_OK, data);
                            }else{
                                String toast = context.getString(R.string.CreateAlbumDialog_toast3);
                                MethodUtils.showToast(getApplicationContext(), toast);
                            }
                            finish();
                        }else{
                            String toast = context.getString(R.string.CreateAlbumDialog_toast2);
                            MethodUtils.showToast(context.getApplicationContext(), toast);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.itemlayout:
                ImageView view1 = (ImageView) view.findViewById(R.id.img_select);
                // Stores the tapped position for the add button to read, then redraws the whole
                // grid so the selection mark follows it.
                newIconAdapter.setSelectPosition(position);
                newIconAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
