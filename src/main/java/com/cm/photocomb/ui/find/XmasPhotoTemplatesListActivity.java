/*
 * Shows one theme's photo templates as a paged, pull-to-refresh list and opens the detail screen
 * for a tapped template. initView reads the theme id and name from the launching intent and wires
 * up the list, adapter and state view, and initData then fetches page 0. Refresh and load-more
 * both go through getData, whose callbacks share the page counter with them. A refresh replaces
 * themesList and the adapter's data, while a load-more appends to both, so the two stay
 * index-aligned for onItemClick.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.XmasPhotoTemplatesListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.PhotoTemplatesModel;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class XmasPhotoTemplatesListActivity extends BaseFragmentActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.xmas_show_list_listView)
    private XListView mListView;
    private XmasPhotoTemplatesListAdapter listAdapter;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    public static String TAG = XmasPhotoTemplatesListActivity.class.getSimpleName();
    private String updateTag = "";
    private List<PhotoTemplatesModel> themesList = new ArrayList<>();
    /**
     * Zero-based page index sent as pageNum; onRefresh resets it to 0, onLoadMore advances it and
     * a failed load-more steps it back.
     */
    private int page = 0;
    private int pageSize = 15;
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    private int total = 0;

    /**
     * Only a default: initView overwrites it with the intent extra, so it becomes null when the
     * launching intent carries no theme id.
     */
    private String themeId="4028128151b29e130151b2d1e9d40002";
    private String themeName;
    /**
     * Sent as the request's type field; per the note in getData, 1 asks for templates and 2 for
     * hot ones.
     */
    private int type=1;

    @Override
    protected int getCotentView() {
        return R.layout.activity_xmas_show;
    }


    @Override
    protected void initString() {
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        themeId = intent.getStringExtra(IntentCom.Intent_PHOTO_TEMPLATE_THEME_ID);
        themeName = intent.getStringExtra(IntentCom.Intent_PHOTO_THEME_NAME);
        mListView.setXListViewListener(this, updateTag);
        mListView.setOnItemClickListener(this);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(themeName);
        txt_back.setVisibility(View.VISIBLE);
        listAdapter = new XmasPhotoTemplatesListAdapter(context);
        mListView.setAdapter(listAdapter);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until a response shows that more pages remain.
        mListView.setPullLoadEnable(false);
        // The loading state stays up until one of getData's callbacks switches it.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);

    }

    @Override
    protected void initData() {
        getData(true);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, XmasPhotoTemplateDetailActivity.class);
        // Positions in the list view run one ahead of themesList, so position 1 maps to the first
        // template; getData keeps themesList in the adapter's order.
        PhotoTemplatesModel model = themesList.get(position - 1);
        intent.putExtra(IntentCom.Intent_PHOTO_TEMPLATE_ID, model.getTemplateId());
        intent.putExtra(IntentCom.Intent_PHOTO_TEMPLATE_NAME, model.getTemplateName());
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request so pageNum names the next page; onFailure undoes this if the
        // request fails.
        page++;
        getData(false);
    }

    @Override
    public void onRefresh() {
        page = 0;
        getData(true);
    }

    /**
     * Wraps the paging fields in a nested data object on HttpJsonData's base request and posts it;
     * refresh decides whether the returned page replaces or extends the list and whether a failure
     * rolls back page.
     */
    private void getData(final boolean refresh) {
        JSONObject json = HttpJsonData.getJsonBase();
        JSONObject data = new JSONObject();
        try {
            data.put("type", 1);
            data.put("pageNum", page);
            data.put("pageSize", pageSize);
            // When themeId is null, JSONObject.put removes the key, so the request then carries no
            // themeId.
            data.put("themeId", themeId);
            // This second put replaces the type written above, so the value sent is always the
            // type field.
            data.put("type", type);/*模板为1 热门为2*/
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpBus().startHttp(HttpConfig.URL_PHOTO_TEMPLATES, json, new HttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    total = json.optInt("total");
                    Gson gson = new Gson();
                    List<PhotoTemplatesModel> pageList = gson.fromJson(json.optString("resultList"), new TypeToken<List<PhotoTemplatesModel>>() {
                    }.getType());
                    if (pageList == null) {
                        pageList = new ArrayList<>();
                    }

                    if (refresh) {
                        // themesList gets its own copy of the page, while the adapter is handed
                        // the parsed list.
                        themesList = new ArrayList<>(pageList);
                        listAdapter.setDataList(pageList);
                    } else {
                        themesList.addAll(pageList);
                        listAdapter.addData(pageList);
                    }
                    // Load-more is offered only while pages beyond the current one exist: with
                    // total 40 and pageSize 15, page 1 covers 30 items and keeps it on, while page
                    // 2 covers 45 and turns it off.
                    if (total <= pageSize * (page + 1)) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    listAdapter.notifyDataSetChanged();
                }

                // When data is empty, total keeps its value from the previous response, so that
                // earlier count decides between the empty and content states.
                if (total == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFailure(StateException e, String msg) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                // Only a load-more moved page forward, so only it is undone, letting the next
                // load-more ask for the same page again.
                if (!refresh) {
                    page--;
                }
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    @Event(value = {
            R.id.txt_back,
    })
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back://返回键
                finish();
                break;
        }
    }
}
