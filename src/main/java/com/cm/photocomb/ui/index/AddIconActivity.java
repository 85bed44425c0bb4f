/*
 * Shows a list of icon categories in one of two modes, chosen by the ICON_TYPE extra. In mode 0
 * the icons come from queryIconForDelete, and tapping a row opens or closes that row's toolbar.
 * Any other mode lists icons with status 0, and tapping one adds it as a category and returns it
 * to the caller. Making a brand-new category is handed to CreateNewIconActivity, and its OK result
 * is passed straight back to this screen's caller. While the screen is open, a receiver registered
 * in initView and unregistered in onDestroy adds newly created icons to the shown list.
 */
package com.cm.photocomb.ui.index;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.AddIconAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.LocalAlbumModel;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//创建新分类
public class AddIconActivity extends BaseFragmentActivity {
	@ViewInject(R.id.xlistview_img)
	private XListView listView;

	@ViewInject(R.id.txt_back)
	private TextView txt_back;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;

	@ViewInject(R.id.txt_right)
	private TextView txt_right;

	/**
	 * Kept in a field so that onDestroy unregisters the same instance that initView registered for
	 * action_create_new_icon.
	 */
	private MessageReceiver messageReceiver;
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	/**
	 * These are the rows handed to the adapter. Item clicks in add mode read from this list, and
	 * the receiver appends to it.
	 */
	private List<ItemIconModel> mItemIcons = new ArrayList<ItemIconModel>();
	/**
	 * Icons that addIcon writes back, each marked status 1 and given a local album.
	 */
	private List<ItemIconModel> mSelectItemIcons = new ArrayList<ItemIconModel>();
	/**
	 * A value of 0 selects the expand-toolbar mode and any other value selects add-category mode;
	 * it defaults to 0 when the extra is absent.
	 */
	private int iconType;

	private AddIconAdapter adapter;

	@Override
	protected void initString() {

	}

	@Override
	protected int getCotentView() {
		return R.layout.activity_addicon;
	}

	@Override
	protected void initView() {
		iconType = getIntent().getIntExtra("ICON_TYPE", 0);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(R.string.AddIconActivity_title);
		txt_back.setVisibility(View.VISIBLE);
		txt_right.setText(R.string.AddIconActivity_right);
		txt_right.setVisibility(View.VISIBLE);
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_create_new_icon");
		// From API 33 (TIRAMISU) a runtime receiver takes an export flag, and
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out; older releases use the
		// two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(messageReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(messageReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void initData() {
		// The queries below return their lists directly, so LOADING is replaced by EMPTY or
		// CONTENT before this method ends.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
		if (iconType == 0) {
			mItemIcons = Database.getInstance(context).queryIconForDelete();
		} else {
			mItemIcons = Database.getInstance(context).queryIconForStatus(0);
		}
		adapter = new AddIconAdapter(mItemIcons, context, iconType);
		listView.setAdapter(adapter);

		if (mItemIcons.size() == 0) {
			multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
		} else {
			multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

		}
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				final AddIconAdapter.ViewHolder holder = (AddIconAdapter.ViewHolder) view
						.getTag();
				switch (iconType) {
				case 0:
					// In mode 0 a tap toggles the row's toolbar. The arrow turns 0 to 180 when
					// opening and 180 to 360 when closing, so it ends at the same visual angle
					// after each full cycle.
					if (holder.layout_toolbar.getVisibility() == View.VISIBLE) {
						doRotationAnimation(holder.img_arrow, 180, 360);
						holder.layout_toolbar.setVisibility(View.GONE);
					} else {
						doRotationAnimation(holder.img_arrow, 0, 180);
						holder.layout_toolbar.setVisibility(View.VISIBLE);
						// When the opened row is the last or second-to-last visible one, selecting
						// the last visible position scrolls the list. For example, with rows 3 to
						// 9 visible, tapping 8 or 9 selects 9.
						int lastVisiblePosition = listView
								.getLastVisiblePosition();
						if (position == lastVisiblePosition
								|| position == lastVisiblePosition - 1) {
							listView.setSelection(lastVisiblePosition);
						}
					}
					break;
				default:
					// List position p maps to mItemIcons index p - 1, so position 1 is the first
					// icon. The adapter's addIcon returns null when the category cannot be made.
					ItemIconModel model = mItemIcons.get(position - 1);
					LocalAlbumModel localAlbum = adapter.addIcon(model);
					if (localAlbum == null) {
						MethodUtils.showToast(getApplicationContext(), "创建新分类失败");
					} else {
						// On success the icon is marked status 1, announced with action_add_icon,
						// and returned as this screen's result before it closes.
						model.setStatus(1);
						Intent intent = new Intent("action_add_icon");
						intent.putExtra(IntentCom.Intent_data, model);
						context.sendBroadcast(intent);
						Intent data = new Intent();
						data.putExtra(IntentCom.Intent_data, model);
						AddIconActivity.this.setResult(RESULT_OK, data);
						AddIconActivity.this.finish();
					}
					break;
				}

			}
		});
	}

	@Event(value = { R.id.txt_back, R.id.txt_right })
	private void onNewClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_right:
			Intent intent = new Intent(context, CreateNewIconActivity.class);
			intent.putExtra("ICON_TYPE", iconType);
			// Request code 3002 is the one onActivityResult checks before relaying the result.
			startActivityForResult(intent, 3002);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result that carries data for request 3002 is copied into this screen's own
		// result and closes it. This is how a category made in CreateNewIconActivity reaches
		// whoever opened this screen.
		if (resultCode == RESULT_OK) {
			if (data != null && requestCode == 3002) {
				setResult(RESULT_OK, data);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ObjectAnimator mRotation;

	/**
	 * 旋转动画
	 * 
	 * @param img_title
	 * @param from
	 * @param to
	 */
	private void doRotationAnimation(final ImageView img_title, float from,
			float to) {
		// A null view is ignored. Otherwise each call builds a new 200 ms linear rotation and
		// replaces the animator held in mRotation.
		if (img_title == null) {

			return;
		} else {
			mRotation = ObjectAnimator.ofFloat(img_title, "rotation",
					new float[] { from, to });
			mRotation.setDuration(200);
			mRotation.setInterpolator(new LinearInterpolator());
			mRotation.start();

		}
	}

	/**
	 * Stores status 1 and a local album for each selected icon, then returns the whole selection
	 * as a Serializable result and closes.
	 */
	private void addIcon() {
		for (ItemIconModel model : mSelectItemIcons) {
			Database.getInstance(context).updateIconStatus(model.getId(), 1);
			createLocalAlbum(model.getName() + "");
		}
		Intent data = new Intent();
		data.putExtra(IntentCom.Intent_data, (Serializable) mSelectItemIcons);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Saves a non-system album only when none with this name exists, so a repeated name adds no
	 * second album.
	 */
	public void createLocalAlbum(String albumName) {
		if (!Database.getInstance(context).isExistAlbum(albumName)) {
			LocalAlbumModel locaAlbum = new LocalAlbumModel();
			locaAlbum.setName(albumName);
			locaAlbum.setIsSystemAblum(false);
			Database.getInstance(context).save(locaAlbum);
		}
	}

	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Appends the icon carried in Intent_create_new_icon, refreshes the adapter and
				// scrolls to the last index. Any exception here is logged and swallowed.
				if (intent.getAction().equals("action_create_new_icon")) {
					ItemIconModel itemModel = (ItemIconModel) intent
							.getSerializableExtra(IntentCom.Intent_create_new_icon);
					mItemIcons.add(itemModel);
					adapter.notifyDataSetChanged();
					listView.setSelection(mItemIcons.size() - 1);
				}
			} catch (Exception e) {
				LogUtils.e(e.toString());
			}

		}
	}

}
