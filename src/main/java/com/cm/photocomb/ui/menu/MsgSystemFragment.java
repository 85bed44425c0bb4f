/*
 * Shows system notices in a pull-to-refresh XListView, fetched from the notice endpoint in pages
 * of 15. initView wires the adapter, row clicks and the refresh and load-more listeners, then
 * loads the first page. getData builds the request from page and pageSize. On success it replaces
 * or extends msgList and the adapter, and turns load-more on or off by comparing loaded rows with
 * the server total. msgList has to stay in step with the adapter, because row clicks read it by
 * position.
 */
package com.cm.photocomb.ui.menu;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.MsgCenterAdapter;
import com.cm.photocomb.base.BaseFragment;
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
import org.xutils.view.annotation.ViewInject;

/**
 * [系统消息界面] <br/>
 * 
 */
public class MsgSystemFragment extends BaseFragment {
	protected static final String TAG = MsgSystemFragment.class.getSimpleName();
	@ViewInject(R.id.xlistview_img)
	private XListView listView;
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;

	private MsgCenterAdapter msgCenterAdapter;

	private List<MessageModel> msgList = new ArrayList<MessageModel>();// 列表
	/**
	 * Zero-based page index sent as pageNum. onRefresh resets it, onLoadMore raises it before the
	 * request, and a failed load-more lowers it again.
	 */
	private int page = 0; // 当前页码
	private int pageSize = 15; // 每页显示多少条
	/**
	 * The server's count of all notices, which decides whether more pages exist and whether the
	 * empty view shows.
	 */
	private int total = 0; // 总记录数

	@Override
	protected int getCotentView() {
		return R.layout.fragment_msg_system;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		msgCenterAdapter = new MsgCenterAdapter(context);
		listView.setAdapter(msgCenterAdapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports more notices than the pages loaded so far
		// hold.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 holds no message, and row n reads msgList[n - 1].
				if (position > 0) {
					MessageModel data;
					// Notices without a URL open RecommendInfoActivity, and those with one open
					// MsgInfoActivity. Both first store a true flag keyed by the URL string and
					// redraw the list.
					if(TextUtils.isEmpty(msgList.get(position - 1).getUrl())){//没有连接展现文字
						data= (MessageModel) msgList.get(position - 1);
						PersistentUtils.putBoolean(WorkApp.getInstance(), data.getUrl() + "", true);
						
						msgCenterAdapter.notifyDataSetChanged();
						
						Intent intent = new Intent(context, RecommendInfoActivity.class);
						intent.putExtra(IntentCom.Intent_data, data);
						intent.putExtra("title", data.getTitle() + "");
						startActivity(intent);
					} else {
						data= (MessageModel) msgList.get(position - 1);
						PersistentUtils.putBoolean(WorkApp.getInstance(), data.getUrl() + "", true);
						
						msgCenterAdapter.notifyDataSetChanged();
						
						Intent intent = new Intent(context, MsgInfoActivity.class);
						intent.putExtra(IntentCom.Intent_data, data);
						intent.putExtra("title", data.getTitle() + "");
						startActivity(intent);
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

		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
		getData(true);
	}

	@Override
	protected void initData() {
	}

	private void getData(final boolean refresh) {
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		try {
			// Platform and type are both fixed at 1 for this request.
			data.put("platform", 1);
			data.put("type", 1);
			data.put("pageNum", page);
			data.put("pageSize", pageSize);
			json.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_NOTICE, json, new HttpBaseInter() {
			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				listView.stopLoadMore();
				listView.stopRefresh();
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = new JSONObject(data);
					total = json.optInt("total");
					Gson gson = new Gson();
					List<MessageModel> pageList = gson.fromJson(json.optString("messageList"), new TypeToken<List<MessageModel>>() {
					}.getType());
					// A refresh starts a new list, so earlier pages are dropped before this page
					// is appended.
					if (refresh)
						msgList = new ArrayList<MessageModel>();
					if (pageList != null)
						msgList.addAll(pageList);

					// msgList collects the rows in its own list, while the adapter is handed the
					// page list itself.
					if (refresh)
						msgCenterAdapter.setDataList(pageList);
					else
						msgCenterAdapter.addData(pageList);
					// 已加载全部记录时关闭加载更多
					if (pageSize * (page + 1) >= total) {
						// Example with total 40: on page 0, 15 < 40, so load-more is on; on page
						// 2, 45 >= 40, so it turns off.
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					msgCenterAdapter.notifyDataSetChanged();
				}
				// This check also runs when data is empty, in which case total keeps its value
				// from the previous response.
				if (total == 0) {
					multiStateView.setEmptyViewImg(R.drawable.icon_default_bubble);
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				} else {
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				listView.stopLoadMore();
				listView.stopRefresh();
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}

			@Override
			public void onFailure(StateException e, String msg) {
				listView.stopLoadMore();
				listView.stopRefresh();
				// Undoes the page++ from onLoadMore so the next attempt asks for the same page; a
				// failed refresh leaves page at 0.
				if (!refresh) {
					page--;
				}
				multiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}
}
