/*
 * Backs a ListView where each row is one group of videos. Each row shows the group's formatted
 * time, its video count, and a nested 3-column RecyclerView of thumbnails filled by a new
 * VideoGroupListAdapter. It also implements SectionIndexer, with one section per group labelled
 * from the first video's creation time. Section labels are computed only in the constructors,
 * while setLists and setListsClear change the groups afterwards.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.bean.VideoBean;
import com.cm.photocomb.utils.MethodUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private LayoutInflater inflater = null;

	private List<List<VideoBean>> lists = new ArrayList<List<VideoBean>>();
	private DisplayMetrics dm;

	/**
	 * Overwritten on every getView that binds a non-empty group, so getPictureAdapter returns the
	 * nested adapter of whichever row was bound last.
	 */
	private VideoGroupListAdapter videoGroupListAdapter;
	// 分组名称
	private String[] sections;
	private boolean isRemove;

	public VideoListAdapter(List<List<VideoBean>> lists, Context context, DisplayMetrics dm) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.dm = dm;
		initSection(this.lists);
	}

	public VideoListAdapter(List<List<VideoBean>> lists, Context context, DisplayMetrics dm, boolean isRemove) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.dm = dm;
		this.isRemove = isRemove;
		initSection(this.lists);
	}

	public VideoGroupListAdapter getPictureAdapter() {
		return videoGroupListAdapter;
	}

	public List<List<VideoBean>> getLists() {
		return lists;
	}

	/**
	 * Appends to the held list rather than replacing it, then redraws. The section labels are not
	 * recomputed.
	 */
	public void setLists(List<List<VideoBean>> lists) {
		this.lists.addAll(lists);
		notifyDataSetChanged();
	}


	/**
	 * Replaces the held list's contents in place. Passing the held list itself empties it, because
	 * clear() runs before addAll().
	 */
	public void setListsClear(List<List<VideoBean>> lists) {
		this.lists.clear();
		this.lists.addAll(lists);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once, with its grid manager attached. Recycled rows get their
		// views back from the tag, so lookups and manager setup are not repeated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.scene_list_item, null);
			holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerview_horizontal);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);

			holder.recyclerView.setHasFixedSize(true);
			GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
			layoutManager.setOrientation(GridLayoutManager.VERTICAL);
			holder.recyclerView.setLayoutManager(layoutManager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		List<VideoBean> dataList = lists.get(position);
		if (dataList != null && dataList.size() != 0) {

			holder.recyclerView.setVisibility(View.VISIBLE);

			// Groups of more than three videos need two rows of three, since the nested adapter
			// shows at most six, so they get 205 dp. Up to three videos fit one row, at 105 dp.
			if (dataList.size() > 3) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.recyclerView.getLayoutParams();
				lp.height = MethodUtils.formatDipToPx(context, 205);
				holder.recyclerView.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.recyclerView.getLayoutParams();
				lp.height = MethodUtils.formatDipToPx(context, 105);
				holder.recyclerView.setLayoutParams(lp);
			}

			holder.txt_time.setText(dataList.get(0).getFormatTime());

			// Tapping the count label only shows a toast. It does not navigate anywhere.
			holder.txt_num.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String toast1= "跳转视频列表界面";
					MethodUtils.showToast(context.getApplicationContext(), toast1);
				}
			});

			holder.txt_num.setText(dataList.size() + "");
			// A fresh nested adapter is created on every bind, so a recycled row never shows the
			// previous group's thumbnails.
			videoGroupListAdapter = new VideoGroupListAdapter(dataList, context, isRemove);
			holder.recyclerView.setAdapter(videoGroupListAdapter);
		} else {
			// A null or empty group hides only the grid. The time and count labels are left as
			// they were.
			holder.recyclerView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Reads element 0 of every group, so each group must be non-empty when the adapter is
	 * constructed, or get(0) throws IndexOutOfBoundsException.
	 */
	private void initSection(List<List<VideoBean>> list) {
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// 每组首个视频的创建时间
			sections[i] = MethodUtils.formatCurrentTime2(list.get(i).get(0).getCreateTime()) + "";
		}
	}

	public void setSections(String[] sections) {
		this.sections = sections;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return sectionIndex;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	public static class ViewHolder {
		TextView txt_time;
		TextView txt_num;
		RecyclerView recyclerView;
	}
}
