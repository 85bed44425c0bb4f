/*
 * Shows the comments of one photo post, chosen by the "photo_blog_code" extra, in a vertical list
 * under a MultiStateView. initView reads the code and shows LOADING, then initData binds the
 * adapter to resultList and makes one request carrying the code and type. The success callback
 * swaps in the parsed comments and picks EMPTY or CONTENT; a failure shows ERROR. The like icon
 * and the send button only show toasts, and the typed comment is not read.
 */
package com.cm.photocomb.ui.find;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.CommentListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.PSCommentModel;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PSCommentListActivity extends BaseFragmentActivity {

	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.list_comment)
	private RecyclerView list_comment;
	private CommentListAdapter commentListAdapter;
	private List<PSCommentModel> resultList = new ArrayList<PSCommentModel>();
	@ViewInject(R.id.img_up)
	private ImageView img_up;
	@ViewInject(R.id.btn_send)
	private Button btn_send;
	@ViewInject(R.id.edit_comment)
	private EditText edit_comment;
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	/**
	 * Read from the launching Intent; null when the extra is absent, and sent as it is in the
	 * request.
	 */
	private String photoBlogCode;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cm.photocomb.base.BaseFragmentActivity#getCotentView()
	 */
	@Override
	protected int getCotentView() {
		return R.layout.activity_ps_comment_list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cm.photocomb.base.BaseFragmentActivity#initString()
	 */
	@Override
	protected void initString() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cm.photocomb.base.BaseFragmentActivity#initView()
	 */
	@Override
	protected void initView() {
		// getData reads this field, so it must be set before initData runs the request.
		photoBlogCode = getIntent().getStringExtra("photo_blog_code");
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText("评论");
		txt_title.setVisibility(View.VISIBLE);

		RecyclerView.LayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		list_comment.setLayoutManager(manager);

		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cm.photocomb.base.BaseFragmentActivity#initData()
	 */
	@Override
	protected void initData() {
		commentListAdapter = new CommentListAdapter(context, resultList);
		list_comment.setAdapter(commentListAdapter);
		getData();
	}

	/**
	 * Sent as the request's "type" field; nothing in this class changes it.
	 */
	private int type = 1;

	private void getData() {
		// photoBlogCode and type are nested under "data" in the shared base object; a
		// JSONException here is only logged and the request still goes out.
		JSONObject jsonBase = HttpJsonData.getJsonBase();
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("photoBlogCode", photoBlogCode);
			jsonData.put("type", type);
			jsonBase.put("data", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_PS_COMMENT_LIST, jsonBase, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				// With empty data the list is left unchanged; on the first load it is still empty,
				// so EMPTY is shown.
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = new JSONObject(data);

					Gson gson = new Gson();
					// A missing "resultList" field gives null here, so an empty list is used
					// instead.
					resultList = gson.fromJson(json.optString("resultList"), new TypeToken<List<PSCommentModel>>() {
					}.getType());
					if (resultList == null) {
						resultList = new ArrayList<PSCommentModel>();
					}
					// Gives the new list to the adapter so the rows show the fetched comments.
					commentListAdapter.setListsClear(resultList);
				}

				if (resultList.size() == 0) {
					multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				} else {
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
			}

			@Override
			public void onHttpBaseFinished(int result, String resultDesc, String data) {
				// Sets CONTENT whenever this callback runs, whatever resultList holds.
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

			}

			@Override
			public void onFailure(StateException exception, String msg) {
				multiStateView.setViewState(MultiStateView.ViewState.ERROR);

			}
		});
	}

	/**
	 * 绑定onClick事件
	 * 
	 * @param v
	 */
	@Event(value = { R.id.txt_back, R.id.img_up, R.id.btn_send })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;

		case R.id.img_up:
			// Shows a toast only; no request is made.
			MethodUtils.showToast(context.getApplicationContext(), "点赞");
			break;

		case R.id.btn_send:
			// Shows a toast only; edit_comment is not read and nothing is sent.
			MethodUtils.showToast(context.getApplicationContext(), "发生评论");
			break;

		default:
			break;
		}

	}
}
