/*
 * Binds each post in a photo feed list to a row showing the poster's avatar, nickname and relative
 * publish time, a large photo with up to five overlay tags, a horizontal strip of the post's
 * photos, linked people, and up, down and comment counts. getView rebuilds each row's content from
 * the PhotoBlogModel at that position and creates fresh PhotoListAdapter and LinkPeoplesAdapter
 * instances each time. The tag overlays are five views added once per inflated row to the
 * big-photo layout: addTag positions and fills them, and setPhotoTagVisibility and
 * setPhotoTagVisible decide which are shown. A per-position map records whether the user hid the
 * tags with the eye icon, so that choice survives row recycling. Taps on the comment, up and down
 * areas are forwarded with the row position to an optional OnCommentClickListener.
 */
package com.cm.photocomb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PhotoListAdapter.OnPhotoListSelectPhotoListener;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.PSLinkpeoplesModel;
import com.cm.photocomb.model.PhotoBlogModel;
import com.cm.photocomb.model.PhotoListModel;
import com.cm.photocomb.model.TagListModel;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoSquareAdapter extends BaseAdapter {

	/**
	 * Number of tag overlay views built into every row; addTag and the visibility helpers address
	 * them as children 1 to 5 of the big-photo layout.
	 */
	private static final int PHOTO_TAG_COUNT_MAX = 5;
	private static final int PHOTO_TAG_COUNT_MAX_TXT = 3;
	private static final int PHOTO_TAG_COUNT_MAX_VOICE = 1;
	private static final int PHOTO_TAG_COUNT_MAX_ADDRESS = 1;
	/**
	 * Values of TagListModel.getType() that addTag handles; any other type leaves the tag view's
	 * text and icon as an earlier bind set them.
	 */
	private static final int PHOTO_TAG_TYPE_TEXT = 0;
	private static final int PHOTO_TAG_TYPE_VOICE = 1;
	private static final int PHOTO_TAG_TYPE_ADDRESS = 2;

	private LayoutInflater inflater = null;
	/**
	 * After construction this is the very list passed in, so setLists and setListsClear change the
	 * caller's list too.
	 */
	private List<PhotoBlogModel> lists = new ArrayList<PhotoBlogModel>();

	/**
	 * These fields are overwritten at the start of every getView call. The listeners created there
	 * capture locals instead, so each one keeps referring to its own row.
	 */
	private PhotoBlogModel mPhotoBlogModel;
	private Context context;
	private List<PhotoListModel> mPhotoList;
	private PhotoListAdapter mPhotoListAdapter;
	private List<PSLinkpeoplesModel> mLinkPeoples;
	private LinkPeoplesAdapter mLinkPeoplesAdapter;
	/**
	 * Maps a list position to 0 when that row's tags are shown, or to 8 (the value of View.GONE)
	 * when the user has hidden them with the eye icon.
	 */
	private HashMap<Integer, Integer> photoTagVisibility = new HashMap<Integer, Integer>();
	/**
	 * Optional; while null, taps on comment, up and down do nothing.
	 */
	private OnCommentClickListener mCommentClickListener;

	/**
	 * Caches a row's views so a recycled convertView skips findViewById; mLayoutPhotoBig also
	 * receives the five tag overlays built in getView.
	 */
	public static class ViewHolder {

		private ImageView mImgAvatar;
		private TextView mTxtNikeName;
		private TextView mTxtPublishDate;
		private RelativeLayout mLayoutPhotoBig;
		private ImageView mImgBig;
		private RecyclerView mRecyclerViewPhotos;
		private TextView mTxtDescription;
		private ImageView mImgDown;
		private TextView mTxtDown;
		private ImageView mImgUp;
		private TextView mTxtUp;
		private LinearLayout mLayoutComment;
		private LinearLayout layout_down;
		private LinearLayout layout_up;
		private ImageView mImgComment;
		private TextView mTxtComment;
		private ImageView mImgEye;
		private ImageView mImgMore;
		private RecyclerView mRecyclerViewLinkPeople;

	}

	public PhotoSquareAdapter(Context context, List<PhotoBlogModel> lists) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;

	}

	public List<PhotoBlogModel> getLists() {
		return lists;
	}

	/**
	 * Appends the given items after the existing ones and refreshes; setListsClear replaces them
	 * instead.
	 */
	public void setLists(List<PhotoBlogModel> lists) {
		this.lists.addAll(lists);
		notifyDataSetChanged();
	}

	/**
	 * Empties and refills the held list, so the same list object stays in use.
	 */
	public void setListsClear(List<PhotoBlogModel> lists) {
		this.lists.clear();
		this.lists.addAll(lists);
		notifyDataSetChanged();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Loads the post into the shared fields first; everything bound below reads from them.
		mPhotoBlogModel = lists.get(position);
		mPhotoList = mPhotoBlogModel.getPhotoList();
		mLinkPeoples = mPhotoBlogModel.getLinkPeoples();
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_photo_square, null);
			holder.mImgAvatar = (ImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.mImgEye = (ImageView) convertView.findViewById(R.id.img_eye);
			holder.mImgMore = (ImageView) convertView
					.findViewById(R.id.img_more);
			holder.mTxtNikeName = (TextView) convertView
					.findViewById(R.id.txt_nike_name);
			holder.mTxtPublishDate = (TextView) convertView
					.findViewById(R.id.txt_publish_date);
			holder.mLayoutPhotoBig = (RelativeLayout) convertView
					.findViewById(R.id.layout_photo_big);
			holder.mImgBig = (ImageView) convertView.findViewById(R.id.img_big);
			holder.mRecyclerViewPhotos = (RecyclerView) convertView
					.findViewById(R.id.recyclerview_photos);

			holder.mTxtDescription = (TextView) convertView
					.findViewById(R.id.txt_description);
			holder.mImgDown = (ImageView) convertView
					.findViewById(R.id.img_down);
			holder.mTxtDown = (TextView) convertView.findViewById(R.id.txt_down);
			holder.mImgUp = (ImageView) convertView.findViewById(R.id.img_up);
			holder.mTxtUp = (TextView) convertView.findViewById(R.id.txt_up);

			holder.mLayoutComment = (LinearLayout) convertView
					.findViewById(R.id.layout_comment);
			holder.layout_down = (LinearLayout) convertView
					.findViewById(R.id.layout_down);
			holder.layout_up = (LinearLayout) convertView
					.findViewById(R.id.layout_up);
			holder.mImgComment = (ImageView) convertView
					.findViewById(R.id.img_comment);
			holder.mTxtComment = (TextView) convertView
					.findViewById(R.id.txt_comment);
			holder.mRecyclerViewLinkPeople = (RecyclerView) convertView
					.findViewById(R.id.recyclerview_link_people);

			// Builds the five tag overlays once per inflated row, each an icon followed by a white
			// label on a tag background, all hidden at first. addTag overwrites the margins, text
			// and icon of each tag it shows.
			for (int j = 0; j < PHOTO_TAG_COUNT_MAX; j++) {
				LinearLayout layoutTag = new LinearLayout(context);
				ImageView imgTag = new ImageView(context);
				TextView txtTag = new TextView(context);

				LayoutParams layoutTagParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutTagParams.leftMargin = DimenUtils.dp2px(context, 20);
				layoutTagParams.topMargin = DimenUtils.dp2px(context, 20);
				layoutTag.setGravity(Gravity.CENTER);
				layoutTag.setOrientation(LinearLayout.HORIZONTAL);
				layoutTag.setLayoutParams(layoutTagParams);

				LinearLayout.LayoutParams imgTagParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				imgTag.setImageResource(R.drawable.icon_photo_square_tag_voice);
				imgTag.setLayoutParams(imgTagParams);

				LinearLayout.LayoutParams txtTagParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						DimenUtils.dp2px(context, 22));
				txtTagParams.leftMargin = DimenUtils.dp2px(context, 1);
				txtTag.setBackgroundResource(R.drawable.icon_photo_square_tag_base);
				txtTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txtTag.setPadding(DimenUtils.dp2px(context, 10),
						DimenUtils.dp2px(context, 0),
						DimenUtils.dp2px(context, 5),
						DimenUtils.dp2px(context, 0));
				txtTag.setGravity(Gravity.CENTER);
				txtTag.setTextColor(Color.WHITE);
				txtTag.setText(j + "");
				txtTag.setLayoutParams(txtTagParams);

				layoutTag.addView(imgTag);
				layoutTag.addView(txtTag);

				layoutTag.setVisibility(View.GONE);
				// Appended after the layout's inflated children. The helpers read child index + 1,
				// which relies on the layout holding exactly one child before these.
				holder.mLayoutPhotoBig.addView(layoutTag);
			}

			// Both strips scroll horizontally; the layout managers are set only here because a
			// recycled row keeps them.
			LayoutManager layoutManager = new LinearLayoutManager(context,
					LinearLayoutManager.HORIZONTAL, false);
			holder.mRecyclerViewPhotos.setLayoutManager(layoutManager);

			RecyclerView.LayoutManager layoutManagerLinkPeople = new LinearLayoutManager(
					context, LinearLayoutManager.HORIZONTAL, false);
			holder.mRecyclerViewLinkPeople
					.setLayoutManager(layoutManagerLinkPeople);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// 默认隐藏标签
			setPhotoTagVisibility(holder, View.GONE);
		}

		// A position seen for the first time starts with its tags shown.
		if (!photoTagVisibility.containsKey(position)) {
			photoTagVisibility.put(position, 0);
		}

		WorkApp.finalBitmap.displayCircle(holder.mImgAvatar,
				mPhotoBlogModel.getHeadImg());
		holder.mTxtNikeName.setText("" + mPhotoBlogModel.getNikeName());
		holder.mTxtPublishDate.setText(""
				+ MethodUtils.formatDiffCurTime2(
						mPhotoBlogModel.getPublishDate(), context));

		// A new PhotoListAdapter is made per bind, so any selection it tracks starts over each
		// time the row is bound.
		mPhotoListAdapter = new PhotoListAdapter(context, mPhotoList);

		// Final copies for the anonymous listener below, which runs after getView has returned.
		final ImageView mTempImgBig = holder.mImgBig;
		final ViewHolder tempHolder = holder;

		mPhotoListAdapter
				.setOnPhotoListSelectPhotoListener(new OnPhotoListSelectPhotoListener() {

					@Override
					public void OnPhotoListSelectPhoto(String selectPhotoUrl,
							List<TagListModel> tagList) {
						WorkApp.finalBitmap.displayPsBigPhoto(mTempImgBig,
								selectPhotoUrl);
						// All tags are hidden first because addTag only reveals as many views as
						// the new photo has tags. Without this, extra tags from the previous photo
						// would stay on screen. Tags are redrawn only while this row's state is 0.
						setPhotoTagVisibility(tempHolder, View.GONE);
						if (photoTagVisibility.get(position) == 0) {
							addTag(tempHolder, tagList);
						}
					}
				});

		if (mPhotoList != null && mPhotoList.size() > 0) {
			holder.mLayoutPhotoBig.setVisibility(View.VISIBLE);

			// Shows the photo that the new strip adapter reports as selected.
			final PhotoListModel photoListModel = mPhotoList
					.get(mPhotoListAdapter.getSelectPhoto());
			WorkApp.finalBitmap.displayCorner(holder.mImgBig,
					photoListModel.getImageurl());

			final List<TagListModel> tagList = photoListModel.getTaglist();
			// addTag makes the tags visible, so the eye-state branch below must run after it to
			// hide them again when the user chose to.
			addTag(holder, tagList);

			// The strip appears only when there is more than one photo to pick from.
			holder.mRecyclerViewPhotos
					.setVisibility(mPhotoList.size() > 1 ? View.VISIBLE
							: View.GONE);

			int visibility = photoTagVisibility.get(position);
			holder.mImgEye
					.setImageResource(visibility == 0 ? R.drawable.icon_photo_square_eyes_normal
							: R.drawable.icon_photo_square_eyes_activated);
			if (visibility == 0) {
				setPhotoTagVisible(tempHolder, tagList);
			} else {
				setPhotoTagVisibility(tempHolder, View.GONE);
			}

			// Flips this position between 0 and 8 and applies it at once, using the tagList
			// captured at bind time.
			holder.mImgEye.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photoTagVisibility.get(position) == 0) {
						photoTagVisibility.put(position, 8);
						tempHolder.mImgEye
								.setImageResource(R.drawable.icon_photo_square_eyes_activated);
						setPhotoTagVisibility(tempHolder, View.GONE);
					} else {
						photoTagVisibility.put(position, 0);
						tempHolder.mImgEye
								.setImageResource(R.drawable.icon_photo_square_eyes_normal);
						setPhotoTagVisible(tempHolder, tagList);
					}
				}
			});

		} else {
			// Posts without photos hide the whole big-photo area, tags included.
			holder.mLayoutPhotoBig.setVisibility(View.GONE);
		}

		String down = context.getString(R.string.PhotoSquareAdapter_txt_down);
		String up = context.getString(R.string.PhotoSquareAdapter_txt_up);
		String comment = context
				.getString(R.string.PhotoSquareAdapter_txt_comment);

		holder.mTxtDescription.setText("" + mPhotoBlogModel.getDescription());

		// Each count is followed directly by its localized suffix, e.g. 12 followed by the up
		// string.
		holder.mTxtDown.setText(mPhotoBlogModel.getDownNum() + down);
		holder.mTxtUp.setText(mPhotoBlogModel.getUpNum() + up);
		holder.mTxtComment.setText(mPhotoBlogModel.getCommentNum() + comment);
		holder.mRecyclerViewPhotos.setAdapter(mPhotoListAdapter);

		// A commentFlag of 1 shows the up icon pressed and 2 the down icon; any other value shows
		// both normal.
		holder.mImgUp
				.setImageResource(mPhotoBlogModel.getCommentFlag() == 1 ? R.drawable.icon_photo_square_heart_pressed
						: R.drawable.icon_photo_square_heart_normal);
		holder.mImgDown
				.setImageResource(mPhotoBlogModel.getCommentFlag() == 2 ? R.drawable.icon_photo_square_heart2_presed
						: R.drawable.icon_photo_square_heart2_normal);

		mLinkPeoplesAdapter = new LinkPeoplesAdapter(context, mLinkPeoples);
		holder.mRecyclerViewLinkPeople.setAdapter(mLinkPeoplesAdapter);

		// Listeners are set again on every bind so that they carry this row's current position.
		holder.mLayoutComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCommentClickListener != null) {
					mCommentClickListener.onCommentClick(v, position);
				}
			}
		});

		holder.layout_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCommentClickListener != null) {
					mCommentClickListener.onUpClick(v, position);
				}
			}
		});

		holder.layout_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCommentClickListener != null) {
					mCommentClickListener.onDownClick(v, position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Fills tag view i + 1 from tag i and makes it visible. Views past the list size are left
	 * untouched, so callers hide them first or follow with setPhotoTagVisible. A null or empty
	 * list changes nothing.
	 */
	public void addTag(ViewHolder holder, List<TagListModel> tagList) {
		if (tagList != null && tagList.size() > 0) {

			for (int i = 0; i < tagList.size(); i++) {
				final TagListModel tagListModel = tagList.get(i);
				LinearLayout layoutTag = (LinearLayout) holder.mLayoutPhotoBig
						.getChildAt(i + 1);
				layoutTag.setVisibility(View.VISIBLE);
				ImageView imgTag = (ImageView) layoutTag.getChildAt(0);
				TextView txtTag = (TextView) layoutTag.getChildAt(1);

				// The new params drop the 20dp margins set at creation. The distances are
				// fractions: leftdistance scales the screen width and topdistance scales 240dp in
				// pixels. For example, 0.5 on a 1080px-wide screen gives a 540px left margin, and
				// 0.25 of 720px gives 180px.
				LayoutParams layoutTagParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutTagParams.leftMargin = (int) (tagListModel
						.getLeftdistance() * WorkApp.mScreenWidth);
				layoutTagParams.topMargin = (int) (tagListModel
						.getTopdistance() * DimenUtils.dp2px(context, 240));
				layoutTag.setLayoutParams(layoutTagParams);

				switch (tagListModel.getType()) {
				case PHOTO_TAG_TYPE_TEXT:
					txtTag.setText(tagListModel.getContent() + "");
					imgTag.setImageResource(R.drawable.icon_photo_square_tag_text);
					// A disabled view does not perform clicks, so a voice-playing listener left on
					// this recycled view by an earlier bind cannot fire for a text tag.
					layoutTag.setEnabled(false);
					break;
				case PHOTO_TAG_TYPE_VOICE:
					final String finalUrl = tagListModel.getContent();
					String voice = context
							.getString(R.string.PhotoSquareAdapter_txt_voice);
					// The label of a voice tag is the poster's nickname, as shown in this row, plus
					// a fixed string. The tag content is used as the audio source, not as text.
					txtTag.setText(holder.mTxtNikeName.getText() + voice);
					imgTag.setImageResource(R.drawable.icon_photo_square_tag_voice);
					layoutTag.setEnabled(true);

					layoutTag.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each click creates a new MediaPlayer and prepares it asynchronously,
							// starting playback once prepared. Any failure is only logged.
							MediaPlayer mp = new MediaPlayer();
							try {
								mp.setDataSource(finalUrl);
								mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer player) {
										player.start();
									}
								});
								mp.prepareAsync();
							} catch (Exception e) {
								LogUtils.e(e.getMessage());
							}
						}
					});
					break;
				case PHOTO_TAG_TYPE_ADDRESS:

					txtTag.setText(tagListModel.getContent() + "");
					imgTag.setImageResource(R.drawable.icon_photo_square_tag_address);
					// Disabled for the same reason as text tags.
					layoutTag.setEnabled(false);
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Applies one visibility to all five tag views, however many tags the current photo has.
	 */
	public void setPhotoTagVisibility(ViewHolder holder, int visibility) {
		for (int j = 0; j < PHOTO_TAG_COUNT_MAX; j++) {
			LinearLayout layoutTag = (LinearLayout) holder.mLayoutPhotoBig
					.getChildAt(j + 1);
			layoutTag.setVisibility(visibility);
		}
	}

	/**
	 * Shows the first tagList.size() tag views, capped at five, and hides the rest; a null list
	 * hides all. Example: three tags show views 1 to 3 and hide 4 and 5.
	 */
	public void setPhotoTagVisible(ViewHolder holder, List<TagListModel> tagList) {
		for (int j = 0; j < PHOTO_TAG_COUNT_MAX; j++) {
			LinearLayout layoutTag = (LinearLayout) holder.mLayoutPhotoBig
					.getChildAt(j + 1);
			layoutTag.setVisibility(tagList != null && j < tagList.size() ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Rows bound earlier read this field at tap time, so they also use the new listener.
	 */
	public void setOnCommentClickListener(OnCommentClickListener listener) {
		mCommentClickListener = listener;
	}

	/**
	 * Callbacks for taps on a row's comment, up and down areas, each given the tapped view and the
	 * row position.
	 */
	public interface OnCommentClickListener {
		public void onCommentClick(View v, int position);

		public void onUpClick(View v, int position);

		public void onDownClick(View v, int position);
	}

}
