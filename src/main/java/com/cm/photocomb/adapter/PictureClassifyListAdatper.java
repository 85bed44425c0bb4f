/*
 * Builds one row per person for a list view: a round avatar, the name, a related-contact badge and
 * a three-column grid of that person's photos backed by a PictureAdapter. getView inflates a row
 * once, caches its child views in a ViewHolder and rebinds them from the XPerson at that position
 * on every call. Tapping the name opens EditNameDialog, and its update is forwarded to the
 * UpdateData given to the constructor. Tapping the badge or the avatar starts
 * ContactRelatedActivity or EditHeadActivity with the person and the row position.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.dialog.EditNameDialog;
import com.cm.photocomb.ui.index.ContactRelatedActivity;
import com.cm.photocomb.ui.index.EditHeadActivity;
import com.cm.photocomb.utils.MethodUtils;

import eldetor.model.XFace;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureClassifyListAdatper extends BaseAdapter implements
	SectionIndexer {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * A value of 1 makes rows show each person's self photo list; any other value shows the
	 * general photo list. It is also passed to each PictureAdapter.
	 */
	private int mCameraType;
	private List<XPerson> lists = new ArrayList<XPerson>();
	private UpdateData updateData;
	/**
	 * Holds the grid adapter built by the latest getView call; each call replaces it, so it refers
	 * only to the most recently bound row.
	 */
	private PictureAdapter pictureAdapter;

	/**
	 * The caller's list is kept as is, not copied, so setLists and setListsClear change that same
	 * list object.
	 */
	public PictureClassifyListAdatper(List<XPerson> lists, Context context,
		int vCameraType, UpdateData updateData) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.mCameraType = vCameraType;
		this.updateData = updateData;
	}

	public List<XPerson> getLists() {
		return lists;
	}

	/**
	 * Appends to the current persons rather than replacing them, then redraws; passing the same
	 * persons twice shows each of them twice.
	 */
	public void setLists(List<XPerson> lists) {
		this.lists.addAll(lists);
		PictureClassifyListAdatper.this.notifyDataSetChanged();
	}

	public void setListsClear(List<XPerson> lists) {
		this.lists.clear();
		this.lists.addAll(lists);
		PictureClassifyListAdatper.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		private ImageView mImgHead;

		private TextView mTxtPersonName;
		private LinearLayout mContainerRelatedContact;
		private ImageView mImgRelatedContact;
		private TextView mTxtRelatedContact;
		private RecyclerView mRecyclerviewHorizontal;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A null convertView means no row is available for reuse, so the new row gets its views
		// looked up and a vertical three-column grid manager set once, then is tagged with the
		// holder for reuse.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.picture_classify_item,
				null);

			holder.mTxtPersonName = (TextView) convertView
				.findViewById(R.id.txt_person_name);

			holder.mContainerRelatedContact = (LinearLayout) convertView
				.findViewById(R.id.container_related_contact);
			holder.mImgRelatedContact = (ImageView) convertView
				.findViewById(R.id.img_related_contact);
			holder.mTxtRelatedContact = (TextView) convertView
				.findViewById(R.id.txt_related_contact);

			holder.mRecyclerviewHorizontal = (RecyclerView) convertView
				.findViewById(R.id.recyclerview_horizontal);
			holder.mImgHead = (ImageView) convertView
				.findViewById(R.id.img_head);
			holder.mRecyclerviewHorizontal.setHasFixedSize(true);

			final int spanCount = 3;
			final GridLayoutManager layoutManager = new GridLayoutManager(
				context, spanCount);
			layoutManager.setOrientation(GridLayoutManager.VERTICAL);
			holder.mRecyclerviewHorizontal.setLayoutManager(layoutManager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The person with id 1 gets a fixed icon, a fixed label and no badge; every other person
		// shows its avatar file and the badge. Both branches set the badge visibility because a
		// recycled row may come from the other case.
		if (lists.get(position).getPerson_id() != 1) {

			WorkApp.finalBitmap.displayCircle(holder.mImgHead, "file://"
				+ lists.get(position).getAvatar_path());
			final String defaultName = context
				.getString(R.string.default_person_name);
			final String personName = lists.get(position).getPerson_name();

			// A name equal to the default person name is shown as empty text.
			holder.mTxtPersonName.setText((defaultName.equals(personName)) ? ""
				: personName);

			holder.mTxtRelatedContact.setVisibility(View.VISIBLE);
			holder.mImgRelatedContact.setVisibility(View.VISIBLE);

		} else {
			holder.mImgHead.setImageResource(R.drawable.icon_album_undefined);

			final String personName = context
				.getString(R.string.PictureAdapter_txt_person_name);
			holder.mTxtPersonName.setText(personName);
			holder.mTxtRelatedContact.setVisibility(View.GONE);
			holder.mImgRelatedContact.setVisibility(View.GONE);
		}

		final XPerson xPerson = lists.get(position);
		// personIdList holds ids as strings, so the numeric id is joined to an empty string before
		// the lookup.
		final String person_id = xPerson.getPerson_id() + "";

		// Only the badge icon and label differ between related and unrelated persons; the text
		// colour is the same in both branches.
		if (WorkApp.workApp.personIdList.contains(person_id)) {
			holder.mImgRelatedContact
				.setImageResource(R.drawable.icon_album_relate_activated);
			holder.mTxtRelatedContact.setTextColor(WorkApp.getInstance()
				.getResources().getColor(R.color.sub_view_bg));
			final String related = context
				.getString(R.string.PictureAdapter_txt_related);
			holder.mTxtRelatedContact.setText(related);

		} else {

			final String notRelated = context
				.getString(R.string.PictureAdapter_txt_not_related);
			holder.mTxtRelatedContact.setText(notRelated);
			holder.mImgRelatedContact
				.setImageResource(R.drawable.icon_album_relate_normal);
			holder.mTxtRelatedContact.setTextColor(WorkApp.getInstance()
				.getResources().getColor(R.color.sub_view_bg));

		}

		List<XPhoto> dataList;
		if (1 == mCameraType) {
			dataList = lists.get(position).getSelf_photo_list();
		} else {
			dataList = lists.get(position).getPhoto_list();
		}

		// When the list is null or empty, the grid is hidden and the click listeners are cleared,
		// so a recycled row does not keep the listeners from the person it showed before.
		if ((dataList != null) && (dataList.size() != 0)) {
			holder.mRecyclerviewHorizontal.setVisibility(View.VISIBLE);
			// With three columns, up to three photos fit in one grid row and get 105dp; any larger
			// count gets a fixed 205dp, so 2 photos give 105dp and 7 photos give 205dp.
			if (dataList.size() > 3) {
				final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mRecyclerviewHorizontal
					.getLayoutParams();
				lp.height = MethodUtils.formatDipToPx(context, 205);
				holder.mRecyclerviewHorizontal.setLayoutParams(lp);
			} else {
				final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mRecyclerviewHorizontal
					.getLayoutParams();
				lp.height = MethodUtils.formatDipToPx(context, 105);
				holder.mRecyclerviewHorizontal.setLayoutParams(lp);
			}

			// The listeners read lists.get(position) when tapped, not at bind time, so a change to
			// the list before a tap changes which person they act on.
			holder.mTxtPersonName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (lists.get(position).getPerson_id() != 1) {
						new EditNameDialog(context, lists.get(position),
							new UpdateData() {

								@Override
								public void update() {
									// Only update is forwarded; confirm and cancel do nothing
									// here.
									updateData.update();
								}

								@Override
								public void confire() {
								}

								@Override
								public void cancel() {
								}
							}).show();
					}
				}
			});

			holder.mContainerRelatedContact
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
							ContactRelatedActivity.class);
						intent.putExtra(IntentCom.Intent_person,
							(Serializable) lists.get(position));
						intent.putExtra(IntentCom.Intent_Position, position);
						context.startActivity(intent);
					}
				});

			// For id 1 the tap does nothing; for others the faces are looked up by the string id,
			// and with fewer than two the tap also does nothing.
			holder.mImgHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					if (lists.get(position).getPerson_id() != 1) {
						final XPerson xPerson = (XPerson) lists.get(position);
						final String person_id = xPerson.getPerson_id() + "";
						final List<XFace> lst = WorkApp.getPhotoProc()
							.getFaceForPerson(person_id);// 至少有两个头像时才可更换
						if (lst.size() >= 2) {
							Intent intent = new Intent(context,
								EditHeadActivity.class);
							intent.putExtra(IntentCom.Intent_person, xPerson);
							intent.putExtra(IntentCom.Intent_Position, position);
							context.startActivity(intent);
						}
					}
				}
			});

			// A new grid adapter is built on every bind with this row's photos and person, and
			// gets the row position and photo type before it is attached.
			pictureAdapter = new PictureAdapter(dataList, context,
				lists.get(position), mCameraType);
			pictureAdapter.setFirstPosition(position);
			pictureAdapter.setPhotoType(mCameraType);
			holder.mRecyclerviewHorizontal.setAdapter(pictureAdapter);
		} else {
			holder.mRecyclerviewHorizontal.setVisibility(View.GONE);
			holder.mTxtPersonName.setOnClickListener(null);
			holder.mContainerRelatedContact.setOnClickListener(null);
			holder.mImgHead.setOnClickListener(null);

		}
		return convertView;
	}

	/**
	 * No sections are provided, and every position and section maps to 0.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
