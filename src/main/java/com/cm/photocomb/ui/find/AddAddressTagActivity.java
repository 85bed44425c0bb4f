/*
 * Lets the user pick a place label for a photo and returns it to the caller, either chosen from a
 * one-group expandable list built from the app's current location or typed in by hand. initString
 * loads the strings, initView sets up the header, and initData fills parentList and map and hands
 * both to the adapter. onChildClick reads them back by position. Both ways out put the text under
 * the "ps_tag_address" extra with RESULT_OK, hide the keyboard and finish.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PSAddressAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddAddressTagActivity extends BaseFragmentActivity implements ExpandableListView.OnChildClickListener {

	/**
	 * Group titles: entry i is groupPosition i in the list, and each title is the key into map for
	 * that group's children.
	 */
	private List<String> parentList = new ArrayList<String>();
	private Map<String, List<String>> map = new HashMap<String, List<String>>();
	@ViewInject(R.id.btn_add)
	private Button btn_add;
	@ViewInject(R.id.ex_list)
	private ExpandableListView ex_list;
	@ViewInject(R.id.edit_tag)
	private EditText edit_tag;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	/**
	 * Filled in initString; initView puts it in the title, so initString must run first or the
	 * title gets null.
	 */
	private String text_add_address_tag;
	private String txt_location_gps;

	@Override
	protected int getCotentView() {
		return R.layout.activity_add_address_tag;
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText(text_add_address_tag);
		txt_title.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initString() {
		text_add_address_tag = getString(R.string.AddAddressTagActivity_add_address_tag);
		// Used both as the single group title and as its key in map, so the two lookups in
		// onChildClick always agree.
		txt_location_gps = getString(R.string.AddAddressTagActivity_txt_location_gps);
	}

	@Override
	protected void initData() {
		parentList.add(txt_location_gps);

		List<String> childList1 = new ArrayList<String>();
		// Appending to a StringBuilder turns a null Address into the text "null" rather than a
		// null entry. The group gets three children, all with the same address text.
		childList1.add(new StringBuilder().append(WorkApp.localtionModel.Address).toString());
		childList1.add(new StringBuilder().append(WorkApp.localtionModel.Address).toString());
		childList1.add(new StringBuilder().append(WorkApp.localtionModel.Address).toString());
		map.put(txt_location_gps, childList1);

		PSAddressAdapter adapter = new PSAddressAdapter(context, parentList, map);

		ex_list.setAdapter(adapter);
		// Group 0 is the location group added above; it is opened at start so its children show
		// without a tap.
		ex_list.expandGroup(0);
		ex_list.setOnChildClickListener(this);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		String group = parentList.get(groupPosition);
		List<String> childs = map.get(group);
		String child = childs.get(childPosition);

		Intent intent = new Intent();
		intent.putExtra("ps_tag_address", new StringBuilder().append(child).toString());
		setResult(RESULT_OK, intent);
		MethodUtils.hideSoft(context, edit_tag);
		finish();

		return true;
	}

	@Event(value = { R.id.btn_add, R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Trimmed, so input of only spaces counts as empty and shows the toast instead of
			// returning a label.
			String editString = edit_tag.getText().toString().trim();
			if (!TextUtils.isEmpty(editString)) {
				Intent intent = new Intent();
				intent.putExtra("ps_tag_address", new StringBuilder().append(editString).toString());
				setResult(RESULT_OK, intent);
				MethodUtils.hideSoft(context, edit_tag);
				finish();
			} else {
				String toast1 = getString(R.string.AddAddressTagActivity_toast1);
				MethodUtils.showToast(context.getApplicationContext(), toast1);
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
