/*
 * Shows a list of ready-made text labels fetched from the server and returns either the one the
 * user taps or text the user types. The result goes to the caller under the "ps_txt_tag" extra
 * with RESULT_OK. initData binds the adapter to resultList and starts one request; its success
 * callback swaps in the parsed list. The MultiStateView then moves from LOADING to EMPTY, CONTENT
 * or ERROR. onItemClick reads resultList by the tapped position, so resultList must hold the same
 * list the adapter was last given.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PSTagTxtAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.TagTxtModel;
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

public class AddTextTagActivity extends BaseFragmentActivity implements OnRecyclerViewItemClickListener {

	@ViewInject(R.id.recyclerview_info)
	private RecyclerView recyclerview_info;
	private PSTagTxtAdapter tagTxtAdapter;
	@ViewInject(R.id.btn_add)
	private Button btn_add;
	@ViewInject(R.id.edit_tag)
	private EditText edit_tag;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	/**
	 * Sent as the paging fields of the only request; getData runs once, so only page 0, of up to
	 * 10 labels, is asked for.
	 */
	private int pageNum = 0;
	private int pageSize = 10;

	private List<TagTxtModel> resultList = new ArrayList<TagTxtModel>();

	@Override
	protected int getCotentView() {
		return R.layout.activity_add_text_tag;
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText("添加文字标签");
		txt_title.setVisibility(View.VISIBLE);
		RecyclerView.LayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerview_info.setLayoutManager(manager);

		// LOADING stays until one of the request callbacks sets another state.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);

	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initData() {
		tagTxtAdapter = new PSTagTxtAdapter(context, resultList);
		tagTxtAdapter.setOnItemClickListener(this);
		recyclerview_info.setAdapter(tagTxtAdapter);

		getData();
	}

	private void getData() {
		// The shared base object from HttpJsonData gets the paging fields nested under "data"; a
		// JSONException here is only logged and the request is still sent.
		JSONObject jsonBase = HttpJsonData.getJsonBase();
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("pageNum", pageNum);
			jsonData.put("pageSize", pageSize);
			jsonBase.put("data", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_PS_TEXT_TAG_LIST, jsonBase, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
				// When data is empty the list is left as it was, so on the first load the check
				// below sees the initial empty list and shows EMPTY.
				if (!TextUtils.isEmpty(data)) {
					JSONObject json = new JSONObject(data);

					Gson gson = new Gson();
					// Replaces resultList with the parsed list so onItemClick indexes the same
					// data the adapter shows. A missing "resultList" field makes optString return
					// "", and Gson then gives null, which is replaced by an empty list.
					resultList = gson.fromJson(json.optString("resultList"), new TypeToken<List<TagTxtModel>>() {
					}.getType());
					if (resultList == null) {
						resultList = new ArrayList<TagTxtModel>();
					}
					tagTxtAdapter.setListsClear(resultList);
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

	@Override
	public void onItemClick(View view, int position) {
		switch (view.getId()) {
		// Only taps on a view with id txt_tag return a label; taps on other views in the row do
		// nothing.
		case R.id.txt_tag:
			Intent intent = new Intent();
			// position indexes resultList, the list last passed to setListsClear, so it matches
			// the row that was tapped.
			intent.putExtra("ps_txt_tag", resultList.get(position).getContent());
			setResult(RESULT_OK, intent);
			MethodUtils.hideSoft(context, edit_tag);
			finish();
			break;
		}
	}

	@Event(value = { R.id.btn_add, R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Trimmed, so input of only spaces counts as empty and shows the toast instead of
			// returning.
			String editString = edit_tag.getText().toString().trim();
			if (!TextUtils.isEmpty(editString)) {
				Intent intent = new Intent();
				intent.putExtra("ps_txt_tag", new StringBuilder().append(editString).toString());
				setResult(RESULT_OK, intent);
				MethodUtils.hideSoft(context, edit_tag);
				finish();
			} else {

				MethodUtils.showToast(context.getApplicationContext(), "请输入自定义文字");
			}
			break;
		case R.id.txt_back:
			MethodUtils.hideSoft(context, edit_tag);
			finish();
			break;

		default:
			break;
		}

	}
}
