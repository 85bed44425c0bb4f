/*
 * Lets the user pick a city from a two-level province and city list loaded from the server, then
 * returns it to the caller. initView builds the adapters, wires the clicks and starts the request.
 * A province click fills the city grid with that province's children. A grid click marks a city.
 * The city adapter's select callback sends the marked city back under "city" with RESULT_OK and
 * closes the screen.
 */
package com.cm.photocomb.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.CityAdapter;
import com.cm.photocomb.adapter.ProvinceAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.CityModel;
import com.cm.photocomb.view.MultiStateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class SelectCityActivity extends BaseFragmentActivity {

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	@ViewInject(R.id.txt_back)
	private TextView back;
	@ViewInject(R.id.province)
	private ListView province;
	private ProvinceAdapter provinceAdapter;
	@ViewInject(R.id.city)
	private GridView city;
	private CityAdapter cityAdapter;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	/**
	 * Province clicks use the list position as an index into this field, so it must stay in the
	 * same order as the province adapter's rows.
	 */
	private List<CityModel> cityModels = new ArrayList<CityModel>();

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected int getCotentView() {
		return R.layout.select_city_activity;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("选择地区");
		// Stays in the loading state until one of the request callbacks changes it.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		provinceAdapter = new ProvinceAdapter(cityModels, this);
		cityAdapter = new CityAdapter(this, new CityAdapter.OnSelectListener() {
			@Override
			public void select() {
				// The extra is filled in an instance initializer of an anonymous Intent subclass
				// and read from whatever the grid click last stored in selected.
				setResult(Activity.RESULT_OK, new Intent() {
					{
						putExtra("city", cityAdapter.selected);
					}
				});
				finish();
			}
		});
		province.setAdapter(provinceAdapter);
		city.setAdapter(cityAdapter);
		city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Only marks and redraws the row; the result is sent solely through the adapter's
				// select callback.
				cityAdapter.selected = (CityModel) cityAdapter.getItem(position);
				cityAdapter.notifyDataSetChanged();
			}
		});
		province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Highlights the province and swaps the grid's contents for that province's child
				// cities.
				provinceAdapter.selected = cityModels.get(position);
				provinceAdapter.notifyDataSetChanged();
				cityAdapter.setDate(cityModels.get(position).children);
			}
		});
		getData();
	}

	@Override
	protected void initData() {

	}

	private void getData() {
		// The request body is the shared base JSON plus an empty "data" object; if adding it
		// fails, that is only logged and the request is still sent.
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		try {
			json.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_GET_ARREA, json,
				new HttpBaseInter() {
					@Override
					public void onHttpBaseSuccess(int result_code,
												  String resultDesc, String data) throws JSONException {
						// An empty response body adds nothing, so both lists stay empty.
						if (!TextUtils.isEmpty(data)) {
							multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
							cityModels = new Gson().fromJson(data,
									new TypeToken<List<CityModel>>() {
									}.getType());
							provinceAdapter.addAll(cityModels);
							provinceAdapter.notifyDataSetChanged();
							// Simulates a tap on row 0 so the first province's cities appear
							// without user input.
							province.performItemClick(null, 0, 0);
						}
					}

					@Override
					public void onHttpBaseFinished(int result_code,
												   String resultDesc, String data) {
						// Shows content whenever the request finishes, even if no data arrived.
						multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					}

					@Override
					public void onFailure(StateException error, String msg) {
						multiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});
	}
}
