/*
 * Shows a paged list of recommended messages fetched from the server. Opening the screen and
 * pulling to refresh both request page 0. Loading more first increments page and then requests the
 * next page. The HTTP callbacks either replace or extend both msgList and the adapter, and a
 * failed load-more steps page back. Tapping a row stores a read flag keyed by the message URL and
 * opens a detail screen chosen by whether that URL is empty.
 */
package com.cm.photocomb.ui.menu;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.RecommendAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.MessageModel;
import com.cm.photocomb.utils.PersistentUtils;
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

/**
 * 精选推荐
 */
public class DayRecommendActivity extends BaseFragmentActivity {
    @ViewInject(R.id.txt_back)
    private TextView txt_back;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.xlistview_img)
    private XListView listView;
    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;

    private RecommendAdapter recommendAdapter;
    /**
     * Kept in step with the adapter's rows so that click positions can be mapped back to a model.
     * It is replaced on refresh and appended to on load-more.
     */
    private List<MessageModel> msgList = new ArrayList<MessageModel>();

    /**
     * Zero-based page index sent as pageNum. Refresh resets it to 0, load-more increments it
     * before the request, and a failed load-more decrements it again.
     */
    private int page = 0;
    private int pageSize = 15;
    /**
     * Item count reported by the last successful response with data. It decides whether load-more
     * is offered and whether the empty state is shown.
     */
    private int total = 0;

    @Override
    protected int getCotentView() {
        return R.layout.activity_day_recommend;
    }

    @Override
    protected void initString() {

    }

    @Override
    protected void initView() {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("精选推荐");
        txt_back.setVisibility(View.VISIBLE);
        recommendAdapter = new RecommendAdapter(context);
        listView.setAdapter(recommendAdapter);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only after a response shows more items than have
        // been requested.
        listView.setPullLoadEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row here, so item i is read from msgList at position-1.
                if (position>0){
                    // An empty URL opens RecommendInfoActivity and any other URL opens
                    // MsgInfoActivity. Both branches pass the model and the same title.
                    if (TextUtils.isEmpty(msgList.get(position-1).getUrl())){
                        MessageModel model=msgList.get(position-1);
                        // The read flag key is the URL concatenated with an empty string, so a
                        // null URL becomes the key "null". Refreshing the adapter right after
                        // writing the flag lets the row show the new state.
                        PersistentUtils.putBoolean(WorkApp.getInstance(),model.getUrl()+"",true);
                        recommendAdapter.notifyDataSetChanged();
                        Intent it=new Intent(context,RecommendInfoActivity.class);
                        it.putExtra(IntentCom.Intent_data,model);
                        it.putExtra("title","图文详情");
                        startActivity(it);
                    }else {
                        MessageModel model=msgList.get(position-1);
                        PersistentUtils.putBoolean(WorkApp.getInstance(),model.getUrl()+"",true);
                        recommendAdapter.notifyDataSetChanged();
                        Intent it=new Intent(context,MsgInfoActivity.class);
                        it.putExtra(IntentCom.Intent_data,model);
                        it.putExtra("title","图文详情");
                        startActivity(it);
                    }
                }
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 0;
                getData(true);
            }

            @Override
            public void onLoadMore() {
                page++;
                getData(false);
            }
        }, null);

        // The loading state is shown until one of the HTTP callbacks changes it.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        getData(true);
    }

    /**
     * isRefresh decides whether the received page replaces or extends the list, and whether a
     * failure rolls back page. The request body wraps type 1, pageNum and pageSize under "data" in
     * the base JSON.
     */
    private void getData(final boolean isRefresh) {
        JSONObject object = HttpJsonData.getJsonBase();
        JSONObject data = new JSONObject();
        try {
            data.put("type",1);
            data.put("pageNum", page);
            data.put("pageSize", pageSize);
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpBus().startHttp(HttpConfig.URL_RECOMMEND, object, new HttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int state, String msg, String data) throws JSONException {
                // Both indicators are stopped whatever kind of request this was, so no spinner is
                // left running.
                listView.stopLoadMore();
                listView.stopRefresh();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject object = new JSONObject(data);
                    total=object.optInt("total");
                    Gson gson = new Gson();
                    // msgList is replaced by the page just received on a refresh, and the page is
                    // appended to it on a load-more.
                    List<MessageModel> pageList = gson.fromJson(object.optString("recommendList"), new TypeToken<List<MessageModel>>() {
                    }.getType());
                    // A missing or null recommendList parses to null and is turned into an empty
                    // page, so the code below never handles null.
                    if (pageList == null) {
                        pageList = new ArrayList<MessageModel>();
                    }
                    if (isRefresh) {
                        // A copy is stored in msgList, so msgList and the adapter do not share one
                        // list object.
                        msgList = new ArrayList<MessageModel>(pageList);
                        recommendAdapter.setDataList(pageList);
                    } else {
                        msgList.addAll(pageList);
                        recommendAdapter.addData(pageList);
                    }
                    // Load-more stays off once total is at most pageSize*(page+1), the number of
                    // items requested so far; otherwise it is turned on.
                    if (total<=pageSize*(page+1)){
                        listView.setPullLoadEnable(false);
                    }else{
                        listView.setPullLoadEnable(true);
                    }
                    recommendAdapter.notifyDataSetChanged();
                }
                // When data is empty, total keeps its earlier value, so this check uses the last
                // count that was received.
                if (total==0 ){
                    multiStateView.setEmptyViewImg(R.drawable.icon_default_bubble);
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }

            @Override
            public void onHttpBaseFinished(int state, String msg, String data) {
                listView.stopLoadMore();
                listView.stopRefresh();
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFailure(StateException error, String msg) {
                listView.stopLoadMore();
                listView.stopRefresh();
                if (!isRefresh) {
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again. A refresh already uses page 0 and is left alone.
                    page--;
                }
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Only the back view is bound to this handler, and it closes the activity.
     */
    @Event(value = {R.id.txt_back})
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                finish();
                break;
        }
    }
}
