/*
 * Shows the photos of every person in one category, portrait or selfie, flattened into one list
 * and shown in a full-screen pager. The launching intent gives a person and a position. A
 * background task then reloads all persons, joins their photo lists into picList and turns the
 * person index plus the index within that person into one flat page index. Paging keeps three
 * pieces of state in step: the flat currentItem, the pair firstPosition/secondPostion, and
 * xPerson. Actions from the bottom bar and a full-screen icon popup move the current photo to
 * scenery, favourites, an album, the private album or the recycle bin. Moves that take the photo
 * out of the list call removePhotoAt, then syncPosition, then reUpdate to rebuild the pager.
 */
package com.cm.photocomb.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.IndexClassifyAdapter;
import com.cm.photocomb.adapter.NormalViewPagerAdapter;
import com.cm.photocomb.adapter.PopupAlbumAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.Pridatabase;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.model.AlbumAndImgModel;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.model.LocaIPriAlbumModel;
import com.cm.photocomb.model.RecyclerModel;
import com.cm.photocomb.ui.index.AddIconActivity;
import com.cm.photocomb.ui.index.CreateNewIconActivity;
import com.cm.photocomb.ui.index.RemovePhotoActivity;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.OnRecyclerViewItemClickListener;
import com.cm.photocomb.view.ViewPagerSlide;
import com.cm.photocomb.view.WrapWidthListView;

import eldetor.common.XIO;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;
import eldetor.utils.XUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @ClassName: ImgBrowseActivity
 * @Function: 图片浏览
 */
public class ImgBrowseActivity extends BaseFragmentActivity {

	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.img_right2)
	private ImageView img_right2;

	@ViewInject(R.id.head_layout)
	private RelativeLayout head_layout;
	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;
	@ViewInject(R.id.viewpager_picture)
	private ViewPagerSlide viewpager_picture;
	@ViewInject(R.id.img_collect)
	private ImageView img_collect;

	/**
	 * firstPosition indexes personList and secondPostion indexes that person's photo list, so
	 * together they name the same photo as currentItem. Example: with persons holding 3 and 5
	 * photos, firstPosition 1 and secondPostion 2 is flat index 3 + 2 = 5.
	 */
	private int firstPosition, secondPostion;
	/**
	 * Persons loaded by initPhotoList; it stays null until that task finishes, and also stays null
	 * when the photo type is neither 0 nor 1.
	 */
	List<XPerson> personList;

	private XPerson xPerson;

	/**
	 * Value 0 (PICTURE_PORTRAIT) reads each person's getPhoto_list and value 1 (PICTURE_SELFPIC)
	 * reads getSelf_photo_list; every count and removal below switches on this value.
	 */
	private int photoType;

	private NormalViewPagerAdapter normalViewPagerAdapter;
	/**
	 * Request code for RemovePhotoActivity, matched in onActivityResult; the icon popup's add tile
	 * uses 3002 instead.
	 */
	private int REMOVE_PHOTO = 3001;
	/**
	 * Flat index into picList of the page on screen, kept current by getCurrentItem, syncPosition
	 * and onPageSelected.
	 */
	private int currentItem = 0;

	/**
	 * Photos of all persons joined in personList order; this list is the data source of the pager
	 * adapter.
	 */
	private List<XPhoto> picList = new ArrayList<>();

	/**
	 * Holds the icon popup built by initPopuptWindow; showPopUp replaces it with an album list
	 * popup when it runs.
	 */
	private PopupWindow popupWindow;

	/**
	 * Album list from the database; the popup's album tiles index into it with an offset of two.
	 */
	private List<ImageBucketModel> mAlbumList;

	private RecyclerView recy_icons;
	/**
	 * Tiles of the icon popup: scenery at 0, favourites at 1, albums after them, and an add tile
	 * kept last.
	 */
	private List<ItemIconModel> mItemIcons = new ArrayList<>();

	private IndexClassifyAdapter mIndexClassifyAdapter;
	private String default_person_name_str;// 默认人物的名称
	private String str_dialog_title3;
	/**
	 * Set by setColletStatus for the current page; the favourites tile reads it to choose between
	 * adding and removing.
	 */
	private boolean isCollect;// 是否收藏

	public static final int PICTURE_SELFPIC = 1;
	public static final int PICTURE_PORTRAIT = 0;

	@Override
	protected void initString() {
		// Title of the progress dialog shown while movePriAlbum runs.
		str_dialog_title3 = getString(R.string.ImgListActivity_dialog_title1);
	};

	@Override
	protected int getCotentView() {
		return R.layout.activity_img_browse;
	}

	/**
	 * 初始化View
	 */
	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		// The header starts hidden; a tap on the photo toggles it together with the bottom bar,
		// through the tap listener set in reUpdate.
		head_layout.setVisibility(View.GONE);
		img_right.setVisibility(View.GONE);
		img_right2.setVisibility(View.VISIBLE);
		img_right2.setImageResource(R.drawable.icon_navbar_info);
		img_right.setImageResource(R.drawable.share);

		default_person_name_str = getString(R.string.default_person_name);

		// photo_type defaults to 0, so a missing extra means portrait.
		photoType = getIntent().getIntExtra("photo_type", 0);

		firstPosition = getIntent().getIntExtra(IntentCom.first_position, 0);
		secondPostion = getIntent().getIntExtra(IntentCom.second_position, 0);
		xPerson = (XPerson) getIntent().getSerializableExtra(IntentCom.Intent_person);
		// The list from the intent is only the starting data; initPhotoList's task replaces it
		// with the reloaded list once it finds persons.
		picList = (List<XPhoto>) getIntent().getSerializableExtra(IntentCom.Intent_photo);
		currentItem = getIntent().getIntExtra(IntentCom.Intent_picShowPos, 0);
		// Without a person the activity closes, and neither the photo list nor the popup is built.
		if (xPerson == null) {
			finish();
		} else {
			initPhotoList(photoType);
			initPopuptWindow();
		}
	}

	/**
	 * @Function:初始化图片列表
	 */
	private void initPhotoList(final int photoType) {
		// Persons load on a background thread, and onPostExecute then builds the pager on the UI
		// thread. This way the title, adapter and page are set only once personList and picList
		// hold the reloaded data.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				switch (photoType) {
				case PICTURE_PORTRAIT:
					// The two calls differ only in the first argument, 0 for portrait and 1 for
					// selfie.
					personList = WorkApp.getPhotoProc().getPersonList(0, true, 1);
					break;
				case PICTURE_SELFPIC:
					personList = WorkApp.getPhotoProc().getPersonList(1, true, 1);
					break;
				default:
					break;
				}
				// Both derived values come from the same personList, so the flat list and the flat
				// index agree with each other.
				if (personList != null) {
					picList = getAllPhoto(personList);
					currentItem = getCurrentItem(personList);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A person carrying the default name gets an empty title instead of that name.
				txt_title.setText(new StringBuilder().append(personList.get(firstPosition).getPerson_name()).toString()
						.equals(default_person_name_str) ? "" : new StringBuilder()
						.append(personList.get(firstPosition).getPerson_name()).toString());

				reUpdate();

				// This must follow reUpdate, which attaches a new adapter; setting the page
				// earlier would apply it to the old adapter.
				viewpager_picture.setCurrentItem(currentItem);
				setColletStatus();
			}
		}.execute();
	}

	/**
	 * @Function:获取当前显示第几张图片
	 */
	private int getCurrentItem(List<XPerson> personList) {
		int currentItem = 0;
		// Adds up the photo counts of every person before firstPosition, then adds secondPostion.
		// Example: counts 3 and 5, firstPosition 2 and secondPostion 1 give 3 + 5 + 1 = 9.
		for (int i = 0; i < firstPosition; i++) {
			currentItem += photoType == 0 ? personList.get(i).getPhoto_list().size() : personList.get(i)
					.getSelf_photo_list().size();
		}
		currentItem += secondPostion;
		return currentItem;
	}

	/**
	 * @Function:获取所有图片
	 */
	private List<XPhoto> getAllPhoto(List<XPerson> personList) {
		// Joins the lists in personList order, which is the same order getCurrentItem and
		// syncPosition count in.
		List<XPhoto> photo = new ArrayList<>();
		for (int i = 0; i < personList.size(); i++) {
			photo.addAll(photoType == 0 ? personList.get(i).getPhoto_list() : personList.get(i)
					.getSelf_photo_list());
		}
		return photo;
	}

	/**
	 * @Function:移除图片并同步人物图片列表
	 */
	private void removePhotoAt(int index) {
		// Removes the photo by index from the flat list, then removes the same object from the
		// first person list that holds it. This keeps the per-person counts, which syncPosition
		// and onPageSelected rely on, adding up to picList.size().
		XPhoto removed = picList.remove(index);
		if (personList != null) {
			for (XPerson person : personList) {
				if ((photoType == 0 ? person.getPhoto_list() : person.getSelf_photo_list()).remove(removed)) {
					break;
				}
			}
		}
	}

	/**
	 * @Function:根据currentItem同步人物位置
	 */
	private void syncPosition() {
		// Clamps the index after a removal at the end. With 4 photos left and currentItem 4 it
		// becomes 3; with none left it becomes -1 and the loop below does not run.
		if (currentItem >= picList.size()) {
			currentItem = picList.size() - 1;
		}
		int index = currentItem;
		// Walks the person counts, subtracting each one until the remainder fits. Example: counts
		// 3 and 5 with currentItem 4: 4 is not below 3, the remainder 1 is below 5, so
		// firstPosition becomes 1 and secondPostion becomes 1.
		for (int i = 0; currentItem >= 0 && personList != null && i < personList.size(); i++) {
			int count = photoType == 0 ? personList.get(i).getPhoto_list().size() : personList.get(i)
					.getSelf_photo_list().size();
			if (index < count) {
				firstPosition = i;
				secondPostion = index;
				xPerson = personList.get(i);
				return;
			}
			index -= count;
		}
	}

	/**
	 * 设置收藏状态
	 * */
	private void setColletStatus() {
		// Favourites are stored as album entries with album id "-2", the same id the favourites
		// tile saves with; the result is cached in isCollect.
		isCollect = Database.getInstance(context).queryIsCollect("-2",
				picList.get(currentItem).getFile_path());

		// The img_collect marker shows only on favourited photos.
		if (isCollect) {
			img_collect.setVisibility(View.VISIBLE);
		} else {
			img_collect.setVisibility(View.GONE);
		}
	}

	/**
	 * @Function:刷新数据
	 */
	private void reUpdate() {
		// Clears the old page views before attaching a new adapter, since reUpdate is called after
		// every change to picList.
		viewpager_picture.removeAllViews();
		viewpager_picture.removeAllViewsInLayout();
		txt_title.setText(new StringBuilder().append(personList.get(firstPosition).getPerson_name()).toString()
				.equals(default_person_name_str) ? "" : new StringBuilder().append(
				personList.get(firstPosition).getPerson_name()).toString());
		// Tapping the photo toggles the header and bottom bar together, depending on whether the
		// bottom bar is shown at that moment.
		normalViewPagerAdapter = new NormalViewPagerAdapter(picList,
				new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						if (layout_bottom.isShown()) {
							layout_bottom.setVisibility(View.GONE);
							head_layout.setVisibility(View.GONE);
						} else {
							head_layout.setVisibility(View.VISIBLE);
							layout_bottom.setVisibility(View.VISIBLE);
						}
					}
				});

		viewpager_picture.setAdapter(normalViewPagerAdapter);
		viewpager_picture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				try {
					// Moves the person pair by one step from the previous page, so it relies on
					// the page changing by one position at a time. Going back past index 0 of a
					// person lands on the last photo of the previous person; going forward past
					// the last photo lands on index 0 of the next person.
					if (currentItem > position) {
						secondPostion--;
						if (secondPostion < 0) {
							firstPosition--;
							switch (photoType) {
							case PICTURE_PORTRAIT:
								secondPostion = personList.get(firstPosition)
										.getPhoto_list().size() - 1;
								break;
							case PICTURE_SELFPIC:
								secondPostion = personList.get(firstPosition)
										.getSelf_photo_list().size() - 1;
								break;
							default:
								break;
							}
						}
					} else if (currentItem < position) {
						secondPostion++;

						// Last valid index in the current person's list; for example, 5 photos
						// give 4.
						int secondCount = photoType == 0 ? personList.get(
								firstPosition).getPhoto_list().size() - 1
								: personList.get(firstPosition)
										.getSelf_photo_list().size() - 1;

						if (secondPostion > secondCount) {
							firstPosition++;
							secondPostion = 0;
						}
					}

					// currentItem is updated only after the direction check above, because that
					// check compares against the old value.
					currentItem = position;
					setColletStatus();
					xPerson = personList.get(firstPosition);

					if (position >= 0) {
						txt_title
								.setText(new StringBuilder()
										.append(personList.get(firstPosition)
												.getPerson_name()).toString()
										.equals(default_person_name_str) ? ""
										: new StringBuilder().append(
												personList.get(firstPosition)
														.getPerson_name())
												.toString());

						// Counts a view for each page that is selected, through the photo
						// processor.
						WorkApp.getPhotoProc().incPhotoBrowseTimes(
								picList.get(position));

					}
				} catch (Exception e) {
					LogUtils.e(e.toString());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void initData() {

	}

	/**
	 * One handler serves all bar buttons. txt_delete moves the photo to the recycle bin rather
	 * than deleting it, and img_right and txt_share both share the current file.
	 */
	@Event(value = { R.id.txt_move, R.id.img_right, R.id.txt_delete,
			R.id.txt_encode, R.id.txt_remove, R.id.txt_share, R.id.txt_back,
			R.id.img_right2 })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_delete:// 移动到回收站
			moveToRecycler();
			break;
		case R.id.txt_back:
			this.finish();
			break;
		case R.id.img_right:
			MethodUtils.shareSinglePic(context, picList.get(currentItem)
					.getFile_path());
			break;
		case R.id.img_right2:
			Intent intent2 = new Intent(this, PhotoInfoActivity.class);
			intent2.putExtra(IntentCom.INTENT_PHOTO_URL, picList
					.get(currentItem).getFile_path());
			startActivity(intent2);
			break;
		case R.id.txt_remove:// 移动
			// RemovePhotoActivity receives the current person and file path; its result comes back
			// to onActivityResult under REMOVE_PHOTO.
			Intent intent = new Intent(context, RemovePhotoActivity.class);
			intent.putExtra(IntentCom.Intent_person, xPerson);
			intent.putExtra(IntentCom.Intent_photo, picList.get(currentItem)
					.getFile_path());
			this.startActivityForResult(intent, REMOVE_PHOTO);
			break;
		case R.id.txt_encode:// 私密相册
			XPhoto xPhoto = picList.get(currentItem);
			movePriAlbum(xPhoto);
			break;
		case R.id.txt_move:// 相册
			// Shows the icon popup built in initPopuptWindow; it is null only before that method
			// has run.
			if (popupWindow != null) {
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
						0, 0);
			}
			break;
		case R.id.txt_share:
			MethodUtils.shareSinglePic(context, picList.get(currentItem)
					.getFile_path());
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * @Function:弹窗
	 */
	private void showPopUp(View view) {
		// The two fixed entries go in at index 0 and 1, ahead of the database albums, and clicks
		// are matched by bucket name rather than by position.
		final List<ImageBucketModel> list = Database.getInstance(context)
				.queryAlbum();
		ImageBucketModel priAlbum = new ImageBucketModel();
		String priAlbumStr = getString(R.string.PopupAlbumAdapter_priAlbum);
		String sceneryStr = getString(R.string.PopupAlbumAdapter_scenery);
		priAlbum.setBucketName(priAlbumStr);
		list.add(0, priAlbum);
		ImageBucketModel scenery = new ImageBucketModel();
		scenery.setBucketName(sceneryStr);
		list.add(1, scenery);
		final View popView = View.inflate(context, R.layout.popup_album, null);
		WrapWidthListView xListView = (WrapWidthListView) popView
				.findViewById(R.id.xlistview_album);
		LinearLayout.LayoutParams mParams=(LinearLayout.LayoutParams) xListView.getLayoutParams();
		// List height: more than 5 entries gives 300 dp; otherwise it is 60 dp per entry, so 4
		// entries give 240 dp.
		if (list.size() > 5) {
			mParams.height = DimenUtils.dp2px(context,300);
			xListView.setLayoutParams(mParams);
		}else{
			mParams.height = DimenUtils.dp2px(context,list.size() * 60);
		}
	
		final PopupAlbumAdapter adapter = new PopupAlbumAdapter(context);
		adapter.setDataList(list);
		xListView.setAdapter(adapter);
		popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				try {
					XPhoto xPhoto = picList.get(currentItem);
					ImageBucketModel bucketModel = list.get(position);

					if (priAlbumStr.equals(bucketModel.getBucketName())) {
						movePriAlbum(xPhoto);
					} else if (sceneryStr
							.equals(bucketModel.getBucketName())) {
						moveToScenery(xPhoto);
					} else {
						moveAlbum(list, position, xPhoto);
					}

				} catch (Exception e) {
					LogUtils.e(e.toString());
				}

			}

		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location=new int[2];
        view.getLocationOnScreen(location);
		// Places the popup above the anchor's screen position, raised by the list height plus 20
		// dp.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
				location[1] -mParams.height - DimenUtils.dp2px(context,20));

	}

	/**
	* 初始化popupWindow的数据显示
	*/
	protected void initPopuptWindow() {
		
		// An album tile at position p maps to index p - 2 of this list, so the tiles must appear
		// in this list's order.
		mAlbumList = Database.getInstance(context).queryAlbum();
        final View popupWindow_view = ((Activity)context).getLayoutInflater().inflate(R.layout.popup_move,null, false);
        recy_icons = (RecyclerView) popupWindow_view.findViewById(R.id.recy_icons);
        recy_icons.setHasFixedSize(true);

        mItemIcons = Database.getInstance(context).queryIconForStatus(1);
        // Each index applies to the list as already shortened. Removing 1, then 2 five times, then
        // 0 drops original entries 1, 3, 4, 5, 6, 7 and 0, leaving original entry 2 first and then
        // entries from 8 on. The list needs at least eight entries, otherwise remove throws.
        mItemIcons.remove(1);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(2);
        mItemIcons.remove(0);
        
        // The add tile is appended last. The click handler recognises it by its index, size - 1,
        // and onActivityResult inserts new tiles just before it.
        ItemIconModel itemModel = new ItemIconModel();
        itemModel.setName("添加");
        itemModel.setImgIcon("icon_home_add");
        itemModel.setIsDelete(0);
        itemModel.setEnd(true);
        mItemIcons.add(itemModel);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons.getLayoutParams();
        
        // Rows are rounded up and capped at 3, and each row is a quarter of the screen width high.
        // Example: 9 tiles give 3 rows, so on a screen 1080 px wide the grid is 270 * 3 = 810 px
        // high.
        int row = mItemIcons.size() % 4 == 0?mItemIcons.size() / 4:mItemIcons.size() / 4 + 1;
        row = row>3?3:row;

        lp.height = (int) (WorkApp.mScreenWidth / 4.0F) * row;
        recy_icons.setLayoutParams(lp);

        recy_icons.setLayoutManager(layoutManager);
        mIndexClassifyAdapter = new IndexClassifyAdapter(context, mItemIcons);
        mIndexClassifyAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            	// Positions 0 and 1 are the fixed scenery and favourites tiles; album tiles start
            	// at position 2.
            	final XPhoto xPhoto = picList.get(currentItem);
                switch (position) {
                    case 0://景点
                    	moveToScenery(xPhoto);
                        break;
                    case 1://收藏夹
                    	// Chooses between adding and removing from isCollect; after broadcasting
                    	// the change, setColletStatus refreshes isCollect.
                    	if (!isCollect) {
							// 添加图片到收藏
							AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
							albumAndImgModel
									.setAlbum_id("-2");
							albumAndImgModel.setAlbum_name(getResources()
									.getString(R.string.common_collect));
							albumAndImgModel.setImg_path(xPhoto
									.getFile_path());
							albumAndImgModel.setTime(xPhoto.getCreate_time());
							Database.getInstance(context)
									.save(albumAndImgModel);
							String toast_collect_success = getString(R.string.ImgBrowseActivity_toast_collect_success);
							MethodUtils.showToast(context.getApplicationContext(), toast_collect_success);
							
						} else {
							// 从收藏中移除图片
							AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
							albumAndImgModel.setImg_path(xPhoto
									.getFile_path());
							Database.getInstance(context).delete(
									albumAndImgModel);
							String toast_no_collect_success = getString(R.string.ImgBrowseActivity_toast_no_collect_success);
							MethodUtils.showToast(context.getApplicationContext(), toast_no_collect_success);
							
						}
						MethodUtils.sendBroadcastReceiver(context,
								"com.cm.photocomb.resh.data.collect");
						setColletStatus();
                        break;
                    default:
                        // Opens AddIconActivity when icons with status 0 exist, otherwise
                        // CreateNewIconActivity; the result comes back under 3002.
                        if(position == (mItemIcons.size()-1)){//添加
                                    	List<ItemIconModel> tempList = Database.getInstance(context).queryIconForStatus(0);

                                Intent intent;
                                if(tempList!=null&&tempList.size()>0) {
                                    intent = new Intent(context, AddIconActivity.class);
                                } else{
                                    intent = new Intent(context, CreateNewIconActivity.class);

                                }
                                intent.putExtra("ICON_TYPE", 1);
                                startActivityForResult(intent, 3002);

                            }else {
                                // The offset of 2 skips the scenery and favourites tiles; for
                                // example, tile 3 moves the photo into mAlbumList.get(1).
                                moveAlbum(mAlbumList, position-2, xPhoto);
                            }
                        break;
                }
                // Every tile choice closes the popup.
                if ( popupWindow != null&& popupWindow.isShowing()) {
                    popupWindow. dismiss();
                }
                
            }
        });
        mIndexClassifyAdapter.setCurrentPosition(-1);
        recy_icons.setAdapter(mIndexClassifyAdapter);

        // A tap on the popup's background closes it.
        popupWindow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( popupWindow != null) {
                    popupWindow. dismiss();
                }
            }
        });
        
        // The popup is full-screen and focusable; the background drawable set below lets outside
        // touches close it.
        popupWindow  = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);

         popupWindow.setFocusable(true);
         popupWindow.setOutsideTouchable(true);
         popupWindow.setAnimationStyle(R.style.AnimBottom);
         popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
         popupWindow.setBackgroundDrawable(new BitmapDrawable());



    }
	
	
	

	/**
	 * @Function:移到景点
	 */
	private void moveToScenery(final XPhoto xPhoto) {
		// Removes the photo's person link. Only code 1 counts as success; any other code shows a
		// failure toast.
		WorkApp.getPhotoProc().changePhotoNoPerson(xPhoto.getFile_path(),
				new XIO.MsgCallback() {
					@Override
					public void callback(int code, String msg) {
						if (code == 1) {
							// Order matters: removing first lets syncPosition clamp and work out
							// the person pair again from the shorter list, before reUpdate
							// rebuilds the pager.
							removePhotoAt(currentItem);
							syncPosition();
							popupWindow.dismiss();
							reUpdate();
							if (currentItem >= 0) {
								viewpager_picture.setCurrentItem(currentItem);
							}
							popupWindow.dismiss();
							MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
									"action_update_person_scenery");

							// Closes the activity once the last photo has been moved out.
							if (picList.size() == 0) {
								finish();
							}
						} else {
							String toast2 = getString(R.string.ImgBrowseActivity_toast2);
							MethodUtils.showToast(context
									.getApplicationContext(), toast2);
						}
					}
				});
	}
	

	/**
	 * @Function:移到私密相册
	 */
	private void movePriAlbum(final XPhoto xPhoto) {
		// The progress dialog steps through 20, 40, 60, 80 and 100 as the steps below finish.
		AlertUtils.showPbDialog(this, str_dialog_title3, 100,
				new AsyncTask<Void, Integer, Integer>() {
					protected void onPreExecute() {
						popupWindow.dismiss();
					};

					@Override
					protected Integer doInBackground(Void... params) {
						// Copies the file to a new name and encrypts the copy, then saves a 100 dp
						// thumbnail under that name plus "_temp". Both paths are recorded in the
						// private-album database, which is then backed up.
						String strName = FileUtils.getFileName();
						MethodUtils.copyFile(xPhoto.getFile_path(), strName);
						publishProgress(20);
						MethodUtils.encrypt(strName);
						publishProgress(40);
						Bitmap bitmap = XUtils.getThumbImg(
								xPhoto.getFile_path(), DensityUtil.dip2px(100),
								DensityUtil.dip2px(100));
						FileUtils.saveBitmap(
								bitmap,
								strName + "_temp");
						publishProgress(60);
						LocaIPriAlbumModel pModel = new LocaIPriAlbumModel();
						pModel.setImg_path(xPhoto.getFile_path());
						pModel.setPri_file_path(strName);
						pModel.setPri_thum_path(strName
								+ "_temp");
						pModel.setTime(xPhoto.getCreate_time());
						Pridatabase.getInstance(context).save(pModel);
						publishProgress(80);
						FileUtils.backupDB_PrivAlbum(context);
						publishProgress(100);
						// Once the private copy is recorded, the original is removed from the main
						// database, the album helper and the photo processor, and then from this
						// activity's lists.
						List<XPhoto> list = new ArrayList<>();
						list.add(xPhoto);
						Database.getInstance(context).deleteLocalImg(list);
						Database.getInstance(context).updateStatus(1,
								xPhoto.getFile_path());
						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(list);
						WorkApp.getPhotoProc().delPhotos(list);
						removePhotoAt(currentItem);
						return 100;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						AlertUtils.setPbDialog(values[0]);
						super.onProgressUpdate(values);
					}

					@Override
					protected void onPostExecute(Integer result) {

						AlertUtils.setPbDialog(result);
						String toast3 = getString(R.string.ImgBrowseActivity_toast3);
						MethodUtils.showToast(context.getApplicationContext(),
								toast3);
						AlertUtils.dismissPbDialog();
						MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
								"com.cm.photocomb.resh.data");

						// removePhotoAt already ran in the background, so the list size here
						// already reflects the removal.
						if (picList.size() == 0) {
							finish();
						} else {
							syncPosition();
							reUpdate();
							if (currentItem >= 0) {
								viewpager_picture.setCurrentItem(currentItem);
							}
							super.onPostExecute(result);
						}
					}
				});
	}

	/**
	 * @Function:移到某个相册
	 */
	private void moveAlbum(final List<ImageBucketModel> list, int position,
			final XPhoto xPhoto) {
		// Saves an album membership record. The photo stays in picList, so the pager is not
		// rebuilt.
		AlbumAndImgModel albumAndImgModel = new AlbumAndImgModel();
		albumAndImgModel
				.setAlbum_id(list.get(position).getBucketId() + "");
		albumAndImgModel.setAlbum_name(list.get(position).getBucketName());
		albumAndImgModel.setImg_path(xPhoto.getFile_path());
		albumAndImgModel.setTime(xPhoto.getCreate_time());

		Database.getInstance(context).save(albumAndImgModel);
		String toast4 = getString(R.string.ImgBrowseActivity_toast4);
		MethodUtils.showToast(context.getApplicationContext(), toast4+list.get(position).getBucketName());
		popupWindow.dismiss();

		MethodUtils.sendBroadcastReceiver(context,
				"action_resh_img_bucket");
	}

	/**
	 * @Function:删除图片
	 */
	private void deleteImg() {
		String dialog_title1 = getString(R.string.ImgBrowseActivity_dialog_title1);
		new ConfireDialog(context, "", dialog_title1,
				new UpdateData() {

					@Override
					public void update() {
						// Removes the photo from the album helper, both database tables and the
						// photo processor before dropping it from picList.
						List<XPhoto> list = new ArrayList<>();
						list.add(picList.get(currentItem));
						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(list);
						Database.getInstance(context).deleteLocalImg(list);
						Database.getInstance(context).deleteAlbumImg(list);
						WorkApp.getPhotoProc().delPhotos(list);
						picList.remove(currentItem);

						// Steps back one page so the photo before the deleted one shows; deleting
						// index 3 shows index 2, and at index 0 the page stays at 0.
						if (currentItem > 0) {
							currentItem--;
						} else {
							currentItem = 0;
						}

						if (picList.size() == 0) {
							finish();
						}
						if (currentItem >= 0) {
							reUpdate();
							viewpager_picture.setCurrentItem(currentItem);
						}
						MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
								"com.cm.photocomb.resh.data");
					}

					@Override
					public void confire() {

					}

					@Override
					public void cancel() {

					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results with RESULT_OK are handled.
		if (resultCode == RESULT_OK) {
			if (data != null && requestCode == REMOVE_PHOTO) {
				XPerson xNewPerson = (XPerson) data
						.getSerializableExtra(IntentCom.Intent_person);
				String personName = data
						.getStringExtra(IntentCom.Intent_person_name);

				// If only a name came back, the photo goes to an existing person with that name,
				// or else to a new person created with it. If a person object came back, the photo
				// moves to that person directly.
				if (xNewPerson == null && !TextUtils.isEmpty(personName)) {
					List<XPerson> tList = WorkApp.getPhotoProc().queryPerson(
							personName);
					// The first person matching the name is used.
					if (tList.size() > 0) {
						WorkApp.getPhotoProc().changePhotoPerson(
								picList.get(currentItem).getFile_path(),
								xPerson, tList.get(0), new XIO.MsgCallback() {
									public void callback(int code, String info) {
										switch (code) {
										// Code 1 broadcasts a person refresh and closes the
										// browser; code 2 shows the returned message.
										case 1:
											Intent intent = new Intent(
													"com.cm.photocomb.resh.head.data.correct.person");
											context.sendBroadcast(intent);

											finish();
											break;
										case 2:
											MethodUtils.showToast(
													getApplicationContext(), ""
															+ info);
											break;
										default:
											break;
										}
									}
								});
					} else {
						WorkApp.getPhotoProc().createPhotoPerson(
								picList.get(currentItem).getFile_path(),
								xPerson, personName, -1, new XIO.MsgCallback() {

									@Override
									public void callback(int code, String info) {
										switch (code) {
										case 1:
											Intent intent = new Intent(
													"com.cm.photocomb.resh.head.data.correct.person");
											context.sendBroadcast(intent);
											finish();
											break;
										case 2:
											MethodUtils.showToast(
													getApplicationContext(), ""
															+ info);
											break;
										default:
											break;
										}
									}
								});

					}
				} else {
					WorkApp.getPhotoProc().changePhotoPerson(
							picList.get(currentItem).getFile_path(), xPerson,
							xNewPerson, new XIO.MsgCallback() {
								public void callback(int code, String info) {
									switch (code) {
									case 1:
										Intent intent = new Intent(
												"com.cm.photocomb.resh.head.data.correct.person");
										context.sendBroadcast(intent);
										finish();
										break;
									case 2:
										MethodUtils.showToast(
												getApplicationContext(), ""
														+ info);
										break;
									default:
										break;
									}
								}
							});
				}
			}else if(data != null && requestCode == 3002){
				ItemIconModel model = (ItemIconModel) data.getSerializableExtra(IntentCom.Intent_data);

				// The new tile goes in just before the add tile, which stays last.
				mItemIcons.add(mItemIcons.size()-1,model);
				mIndexClassifyAdapter.notifyItemInserted(mItemIcons.size() - 2);

				mAlbumList = Database.getInstance(context).queryAlbum();
				final XPhoto xPhoto = picList.get(currentItem);
				// Moves the current photo into the last album that queryAlbum returns.
				moveAlbum(mAlbumList,mAlbumList.size()-1, xPhoto);
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recy_icons.getLayoutParams();
		        // Uses the same row calculation as initPopuptWindow, so the grid grows with the
		        // new tile up to three rows.
		        int row = mItemIcons.size() % 4 == 0?mItemIcons.size() / 4:mItemIcons.size() / 4 + 1;
		        row = row>3?3:row;
		        lp.height = (int) (WorkApp.mScreenWidth / 4.0F) * row;
		        recy_icons.setLayoutParams(lp);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * @Function:移到回收站
	 */
	public void moveToRecycler(){
		// Follows the same copy, encrypt and thumbnail steps as movePriAlbum, but records the
		// result in the recycle-bin database; progress goes 0, 10, 60, 80, 100.
		String dialog_title2 = getString(R.string.ImgBrowseActivity_dialog_title2);
		AlertUtils.showPbDialog(ImgBrowseActivity.this, dialog_title2, 100,
				new AsyncTask<Void, Integer, Integer>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Integer doInBackground(Void... params) {
						XPhoto xPhoto = picList.get(currentItem);
						publishProgress(0);
						String strName = FileUtils.getFileName();
						publishProgress(10);
						MethodUtils.copyFile(xPhoto.getFile_path(), strName);
						publishProgress(60);
						MethodUtils.encrypt(strName);
						publishProgress(80);
						Bitmap bitmap = MethodUtils
								.getSmallBitmap(xPhoto.getFile_path(),
										DensityUtil.dip2px(100),
										DensityUtil.dip2px(100));
						FileUtils.saveBitmap(
								bitmap,
								strName + "_temp");
						publishProgress(100);
						RecyclerModel pModel = new RecyclerModel();
						pModel.setImg_path(xPhoto.getFile_path());
						pModel.setRecycler_file_path(strName);
						pModel.setRecycler_thum_path(strName
								+ "_temp");
						pModel.setTime(xPhoto.getCreate_time());
						RecyclerDataBase.getInstance(context).save(
								pModel);
						FileUtils.backupDB_Recycler(context);
						List<XPhoto> list = new ArrayList<>();
						list.add(xPhoto);

						// Once the recycle-bin copy is saved, the original is marked with status 1
						// and removed from the local and album tables, the album helper and the
						// photo processor.
						Database.getInstance(context).updateStatus(
								1, xPhoto.getFile_path());

						Database.getInstance(context)
								.deleteLocalImg(list);

						Database.getInstance(context)
								.deleteAlbumImg(list);
						AlbumHelper.getHelper().init(context);
						AlbumHelper.getHelper().deltePhoto(list);
						WorkApp.getPhotoProc().delPhotos(list);
						removePhotoAt(currentItem);
						return 100;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						AlertUtils.setPbDialog(values[0]);
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						AlertUtils.setPbDialog(result);
						String toast5 = getString(R.string.ImgBrowseActivity_toast5);
						MethodUtils.showToast(context.getApplicationContext(),
								toast5);
						AlertUtils.dismissPbDialog();
						MethodUtils.sendBroadcastReceiver(WorkApp.workApp,
								"com.cm.photocomb.resh.data");
						// Closes the activity when nothing is left; otherwise it works out the
						// position again and rebuilds the pager at the clamped index.
						if (picList.size() == 0) {
							finish();
						} else {
							syncPosition();
							reUpdate();
							if (currentItem >= 0) {
								viewpager_picture.setCurrentItem(currentItem);
							}
						}
					}
				});
	}


}
