/*
 * Shows a paged list of recommended items from the recommend endpoint, with pull-to-refresh and
 * load-more. initView wires the list and its click and pull listeners, then requests page 0
 * through getData(true). Each getData callback updates page, total, msgList and the adapter
 * together, and a successful page also re-decides whether load-more is allowed. A tapped item
 * stores a true flag under its URL and opens RecommendInfoActivity when the URL is empty, or
 * MsgInfoActivity otherwise.
 */
package com.cm.photocomb.ui.more;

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

public class DayRecommendActivity extends BaseFragmentActivity {

	@ViewInject(R.id.xlistview_img)
	private XListView listView;
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;

	private RecommendAdapter recommendAdapter;
	/**
	 * Holds the items of every page loaded since the last refresh, in list order.
	 */
	private List<MessageModel> msgList = new ArrayList<MessageModel>();
	/**
	 * Zero-based index of the page last requested; sent as pageNum and used with pageSize to
	 * decide whether more pages exist.
	 */
	private int page = 0;
	private int pageSize = 15;// 每页条数
	/**
	 * Item count reported by the last response that carried data; 0 selects the empty state.
	 */
	private int total = 0;

	@Override
	protected int getCotentView() {
		return R.layout.activity_msg_center;
	}

	@Override
	protected void initView() {
		super.initView();
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("精选推荐");

		txt_back.setVisibility(View.VISIBLE);
		txt_back.setText("返回");

		recommendAdapter = new RecommendAdapter(context);
		listView.setAdapter(recommendAdapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response shows that total exceeds the items loaded so far.
		listView.setPullLoadEnable(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Position 0 is ignored and every other position is shifted down by one to index
				// msgList, so rows count from one.
				if (position > 0) {

					// An item without a URL opens the screen that renders its stored content; an
					// item with a URL opens the web page screen.
					if (TextUtils.isEmpty(msgList.get(position - 1).getUrl())) {
						MessageModel data = msgList.get(position - 1);

						// Writes true under the item's URL in persistent storage, then redraws the
						// list before leaving.
						PersistentUtils.putBoolean(WorkApp.getInstance(), data
								.getUrl()
								+ "", true);
						recommendAdapter.notifyDataSetChanged();

						Intent intent = new Intent(context,
								RecommendInfoActivity.class);
						intent.putExtra(IntentCom.Intent_data, data);
						intent.putExtra("title", "图文详情");
						startActivity(intent);

					} else {
						MessageModel data = msgList.get(position - 1);

						PersistentUtils.putBoolean(WorkApp.getInstance(), data
								.getUrl()
								+ "", true);
						recommendAdapter.notifyDataSetChanged();

						Intent intent = new Intent(context,
								MsgInfoActivity.class);
						intent.putExtra(IntentCom.Intent_data, data);
						intent.putExtra("title", "图文详情");
						startActivity(intent);
					}

				}

			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always restarts at page 0, and getData(true) replaces the loaded items
				// instead of appending.
				page = 0;
				getData(true);
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request so pageNum names the next page;
				// onFailure steps it back if the request fails.
				page = page + 1;
				getData(false);
			}
		}, null);

		// The loading state stays until the first callback replaces it.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);

		getData(true);

	}

	/**
	 * Sends a request for the page in page with pageSize items and merges the answer: refresh
	 * replaces msgList and the adapter data, otherwise both are extended. All state changes happen
	 * in the callbacks, so page must be set before calling.
	 */
	private void getData(final boolean refresh) {

		JSONObject jsonBase = HttpJsonData.getJsonBase();
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
			json.put("pageNum", page);
			json.put("pageSize", pageSize);
			jsonBase.put("data", json);
		} catch (JSONException e1) {
			// A failed put is only printed; the request is still sent with whatever was added.
			e1.printStackTrace();
		}

		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_RECOMMEND, jsonBase,
				new HttpBaseInter() {

					@Override
					public void onHttpBaseSuccess(int code, String desc,
							String data) throws JSONException {

						// Both pull indicators are stopped, whichever kind of request this
						// answers.
						listView.stopLoadMore();
						listView.stopRefresh();

						if (!TextUtils.isEmpty(data)) {

							JSONObject json = new JSONObject(data);
							// optInt yields 0 when total is absent, which selects the empty state
							// below.
							total = json.optInt("total");
							Gson gson = new Gson();

							List<MessageModel> pageList = gson.fromJson(
									json.optString("recommendList"),
									new TypeToken<List<MessageModel>>() {
									}.getType());

							if (refresh) {
								// A new list is made so msgList holds only this page after a
								// refresh; it stays parallel to the adapter for click lookups.
								msgList = new ArrayList<MessageModel>();
							}
							if (pageList != null) {
								msgList.addAll(pageList);
							}

							if (refresh) {
								recommendAdapter.setDataList(pageList);
							} else {
								recommendAdapter.addData(pageList);
							}

							// 校验是否还有更多数据可以加载
							if (total <= pageSize * (page + 1)) {
								// Load-more is enabled only when total exceeds the items of the
								// pages loaded so far.
								listView.setPullLoadEnable(false);
							} else {
								// With total 40 and pageSize 15: page 0 covers 15 and page 1
								// covers 30, so load-more stays on; page 2 covers 45, which is not
								// below 40, so it turns off.
								listView.setPullLoadEnable(true);
							}

							recommendAdapter.notifyDataSetChanged();
						}

						// When data was empty, total keeps the value from the previous response,
						// so the state follows that value.
						if (total == 0) {
							multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
						} else {
							multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						}
					}

					@Override
					public void onHttpBaseFinished(int code, String desc,
							String data) {
						listView.stopLoadMore();
						listView.stopRefresh();

						// Stops both indicators and shows the content state without changing page,
						// total or the loaded items.
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					}

					@Override
					public void onFailure(StateException e, String msg) {
						listView.stopLoadMore();
						listView.stopRefresh();
						if (!refresh) {
							// Undoes the increment from onLoadMore so the next load-more asks for
							// the same page again; a refresh already sits at page 0.
							page--;
						}

						multiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});
	}

	@Override
	protected void initData() {
		super.initData();

	}

	@Event({ R.id.txt_back })
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			// The back label closes the screen.
			finish();
			break;
		}
	}

}
