/*
 * Lists hidden persons in a grid and lets the user restore them or remove them for good. initData
 * loads the hidden list on a background task, then reshData hands selectMap to the adapter and
 * fills the grid. selectMap, keyed by person id, is shared with the adapter and decides which
 * tiles are drawn as checked. The per-tile callback and the select-all button both keep
 * isSelectedAll and the button label in line with whether every listed person is selected. Restore
 * and delete act on the selected values, clear the selection and reload the hidden list.
 */
package com.cm.photocomb.ui.more;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PortraitRecyclerAdapter;
import com.cm.photocomb.adapter.PortraitRecyclerAdapter.SelectPerson;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.MultiStateView.ViewState;

import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PersonRecyclerFragment extends BaseFragment {
	
	@ViewInject(R.id.grid)
	private GridView grid;

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	
	@ViewInject(R.id.txt_select_all)
	private TextView txt_select_all;
	
	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;
	
	private PortraitRecyclerAdapter searchItemAdapter;

	/**
	 * Hidden persons currently shown; null until the background load in initData completes.
	 */
	private List<XPerson> mListPerson;
	
	/**
	 * Selected persons keyed by person id, so toggling the same person twice removes it again;
	 * handed to the adapter through setSelectMap.
	 */
	private HashMap<Integer, XPerson> selectMap = new HashMap<Integer, XPerson>();
	
	/**
	 * True when every listed person is selected; decides whether the select-all button selects all
	 * or clears the selection.
	 */
	private boolean isSelectedAll = false;
	
	@Override
	protected int getCotentView() {
		return R.layout.activity_recycler_photo;
	}

	@Override
	protected void initString() {}

	@Override
	protected void initView() {
		super.initView();
		
		multiStateView.setViewState(ViewState.LOADING);

		searchItemAdapter = new PortraitRecyclerAdapter(context, new SelectPerson() {
			
			@Override
			public void select(XPerson xPerson, ImageView img_select, ImageView imgItemMask) {
				// Toggle first, then read the map back to decide which checkbox icon and mask the
				// tile shows.
				if(selectMap.containsKey(xPerson.getPerson_id())) 
					selectMap.remove(xPerson.getPerson_id());
				else
					selectMap.put(xPerson.getPerson_id(), xPerson);
				
				if(selectMap != null && selectMap.containsKey(xPerson.getPerson_id())) {
					img_select.setVisibility(View.VISIBLE);
					img_select.setImageResource(R.drawable.icon_global_checkbox_checked);
					imgItemMask.setVisibility(View.VISIBLE);
				}else{
					img_select.setVisibility(View.VISIBLE);
					img_select.setImageResource(R.drawable.icon_global_checkbox_off);
					imgItemMask.setVisibility(View.GONE);
				}
			
				int seclectsize = selectMap.size();
				
				// Compares counts only: with 3 persons listed and 3 ids in the map, the button
				// flips to its clear mode and isSelectedAll becomes true.
				if(mListPerson.size() == selectMap.size()) {
					txt_select_all.setText("反选");
					Drawable img = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_checked);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					txt_select_all.setCompoundDrawables(null, img, null, null);
					isSelectedAll = true;
				}else {
					txt_select_all.setText("全选");
					Drawable img = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_normal);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					txt_select_all.setCompoundDrawables(null, img, null, null);
					isSelectedAll = false;
				}
				
			}
		}, new UpdateData() {
			@Override
			public void update() {
				// The adapter's refresh callback re-reads the hidden list and refills the adapter
				// with it.
				mListPerson = WorkApp.getPhotoProc().getHiddenPersonList();
				searchItemAdapter.addAll(mListPerson);
			}
			
			@Override
			public void confire() {}
			
			@Override
			public void cancel() {}
		}, true);
		
	}

	@Override
	protected void initData() {
		super.initData();
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The query runs off the main thread; onPostExecute then touches the views back on
				// the main thread.
				mListPerson = WorkApp.getPhotoProc().getHiddenPersonList();
				return null;
			}
			
			protected void onPostExecute(Void result) {
				reshData();
			};
		}.execute();
	}
	
	private void reshData() {
		// The map is handed over before the list is added so the adapter draws its checks from the
		// same selection the fragment edits.
		searchItemAdapter.setSelectMap(selectMap);
		refreshUi();
		searchItemAdapter.addAll(mListPerson);
		grid.setAdapter(searchItemAdapter);
	}
	
	private void refreshUi() {
		// An empty list shows the placeholder image and text and hides the bottom action bar.
		if (mListPerson.size() == 0) {
			multiStateView.setEmptyViewImg(R.drawable.icon_default_portrait);
			multiStateView.setEmptyViewContent("没有人像");
			multiStateView.setViewState(ViewState.EMPTY);
			layout_bottom.setVisibility(View.GONE);
		}else{
			multiStateView.setViewState(ViewState.CONTENT);
			layout_bottom.setVisibility(View.VISIBLE);
		}
	}

	@Event(value={2131427428, 2131427360, 2131427505, 2131427506})
	private void onNewClick(View v){
		switch (v.getId()) {
		case R.id.txt_select_all: {
			if (isSelectedAll) {
				selectMap.clear();
				searchItemAdapter.notifyDataSetChanged();
				
				isSelectedAll = false;
				txt_select_all.setText("全选");
				Drawable img = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_normal);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				txt_select_all.setCompoundDrawables(null, img, null, null);
			} else {
				// Selecting all puts every listed person in the map; ids already present are
				// simply overwritten, so no duplicates appear.
				for (int i = 0; i < mListPerson.size(); i++)
					selectMap.put(mListPerson.get(i).getPerson_id(), mListPerson.get(i));
				searchItemAdapter.notifyDataSetChanged();
				
				isSelectedAll = true;
				txt_select_all.setText("反选");
				Drawable img = getResources().getDrawable(R.drawable.icon_toolbar_checkbox_checked);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				txt_select_all.setCompoundDrawables(null, img, null, null);
			}
			break;
		}
		
		case R.id.txt_delete:
			delete();
			break;
			
		case R.id.txt_recover:
			recover();
			break;

		default:
			break;
		}
	}
	
	private void recover() {
		if(selectMap.size() == 0) {
			MethodUtils.showToast(context.getApplicationContext(), "请选择恢复的人物");
		}else{
			// Copies the selected values into a list before the map is cleared below.
			List<XPerson> deleteList = new ArrayList<XPerson>(selectMap.values());
			//取消隐藏
			WorkApp.getPhotoProc().showPersons(deleteList);
			ProgressDialogUtil.stopProgress();
			
			MethodUtils.showToast(context.getApplicationContext(), "恢复成功");
			selectMap.clear();
			searchItemAdapter.getSelectMap().clear();
			mListPerson = WorkApp.getPhotoProc().getHiddenPersonList();
			searchItemAdapter.addAll(mListPerson);
			// Broadcasts the person refresh action after persons are shown again, so any
			// registered receiver can reload.
			MethodUtils.sendBroadcastReceiver(context, "action_refresh_person");
			
			refreshUi();
		}
	}
	
	private void delete() {
		if(selectMap.size() == 0) {
			MethodUtils.showToast(context.getApplicationContext(), "请选择删除的人物");
		}else{
			// The deep hide runs only from the dialog's update callback; the confirm and cancel
			// callbacks do nothing here.
			new ConfireDialog(context, "", "确定彻底删除人物吗？",new UpdateData() {
				@Override
				public void update() {
					List<XPerson> deleteList = new ArrayList<XPerson>(selectMap.values());
					WorkApp.getPhotoProc().deepHidePersons(deleteList);
					ProgressDialogUtil.stopProgress();
					
					MethodUtils.showToast(context.getApplicationContext(), "删除成功");
					selectMap.clear();
					// Clears both the fragment's map and the adapter's, then reloads so
					// deep-hidden persons drop out of the list.
					searchItemAdapter.getSelectMap().clear();
					mListPerson = WorkApp.getPhotoProc().getHiddenPersonList();
					searchItemAdapter.addAll(mListPerson);
					
					refreshUi();
				}
				
				@Override
				public void confire() {}
				
				@Override
				public void cancel() {}
			}).show();
		}
		
	}
}
