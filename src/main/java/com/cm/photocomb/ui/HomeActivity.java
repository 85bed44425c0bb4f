/*
 * Runs the app's four-tab home screen inside a fragment. It holds a pager of four fragments whose
 * tabs change only through clicks on the tab views. When a page is selected, the matching tab text
 * is highlighted, curPos is updated and the side drawer's lock mode is set. One-time instruction
 * overlays are shown based on persisted flags in WorkApp's shared store. A broadcast receiver,
 * registered in initView and unregistered in onDestroy, toggles a new-version badge.
 */
package com.cm.photocomb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.AppFragmentPagerAdapter;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.ui.album.AlbumMainFragment;
import com.cm.photocomb.ui.find.FindMainFragment;
import com.cm.photocomb.ui.index.IndexMainFragment;
import com.cm.photocomb.ui.more.MoreMainFragment;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.ViewPagerNoSlide;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 第一个页面
 *
 */
public class HomeActivity extends BaseFragment implements View.OnClickListener {
	/**
	 * Assigned in initData, so it holds the most recently initialised home fragment for static
	 * access.
	 */
	public static HomeActivity instance = null;
	/**
	 * These values match the page order in fragmentList; setPosition and setInstructionVisible
	 * compare curPos against them.
	 */
	public final static int TAB_INDEX = 0;
	public final static int TAB_ALBUM = 1;
	public final static int TAB_FIND = 2;
	public final static int TAB_MORE = 3;

	@ViewInject(R.id.txt_index)// 主页
	private TextView txt_index;
	@ViewInject(R.id.txt_album)// 相册
	private TextView txt_album;
	@ViewInject(R.id.txt_find)// 发现
	private TextView txt_find;
	@ViewInject(R.id.txt_more)// 更多
	private TextView txt_more;
	@ViewInject(R.id.layout_more)// 更多
	private RelativeLayout layout_more;
	@ViewInject(R.id.vp_home)
	private ViewPagerNoSlide vp_home;
	// 拍照
	@ViewInject(R.id.img_home_camera)
	private ImageView img_home_camera;
	private List<Fragment> fragmentList;
	/**
	 * Starts at -1 so that the first setPosition(0) call differs from it and highlights the home
	 * tab.
	 */
	private int curPos = -1;

	public List<Fragment> getFragmentList() {
		return fragmentList;
	}

	@Override
	protected int getCotentView() {
		return R.layout.activity_home;
	}

	@Override
	protected void initString() {
	}

	private IndexMainFragment indexFagment;

	@ViewInject(R.id.img_instruction)
	// 使用说明
	private ImageView img_instruction;

	@ViewInject(R.id.img_version_new)
	// 版本更新
	private ImageView img_version_new;

	@ViewInject(R.id.layout_menu)
	// 圈子主页
	private FrameLayout layout_menu;

	private MessageReceiver messageReceiver;
	
	private AppFragmentPagerAdapter adapter;

	@Override
	protected void initView() {
		// On first entry the overlay is shown and the stored flag is set to false, so later
		// entries hide the overlay.
		Boolean isFirst = WorkApp.getShare().getBoolean("isFirstIndex");
		if (isFirst) {//首次进入该页面，则显示相应的使用说明内容
			WorkApp.getShare().put("isFirstIndex", false);
			img_instruction.setVisibility(View.VISIBLE);
		} else {//不是首次，则隐藏使用说明
			img_instruction.setVisibility(View.GONE);
		}
		// 注册版本更新
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.update.version");
		// Registered through context for the version-update action only; onDestroy removes it.
		context.registerReceiver(messageReceiver, filter);
	}
    /**
	 * 接收版本更新广播
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.update.version")) {
				// The badge is shown only when the stored "isupdate" flag is true; otherwise it is
				// hidden.
				if (!WorkApp.getShare().getBoolean("isupdate")) {
					img_version_new.setVisibility(View.GONE);
				} else {
					img_version_new.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The null check skips unregistering if initView never created the receiver.
		if (messageReceiver != null) {
			getActivity().unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}
	/**
     * 处理圈子的显示与隐藏
     */
    public void showMenu(Boolean isShow){
    	if(isShow){
    		layout_menu.setVisibility(View.VISIBLE);
    	}else{
    		layout_menu.setVisibility(View.GONE);
    	}
    }

	@Override
	protected void initData() {
		instance = this;
		
		indexFagment = new IndexMainFragment();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(indexFagment);
		fragmentList.add(new AlbumMainFragment());
		fragmentList.add(new FindMainFragment());
		fragmentList.add(new MoreMainFragment());
		adapter = new AppFragmentPagerAdapter(getFragmentManager(), fragmentList);
		// The order of fragmentList fixes which page index belongs to which tab.
		vp_home.setAdapter(new AppFragmentPagerAdapter(getFragmentManager(), fragmentList));
		vp_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step with the page. On the home page the drawer can
				// be swiped; on any other page the drawer ends up locked closed.
				setPosition(position);
				vp_home.setCurrentItem(position);
				if (position == 0) {
					MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				} else {
					MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
					MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The initial tab is highlighted directly rather than through the page listener.
		setPosition(0);
		// Paging is switched off on the custom pager, so onClick's setCurrentItem calls are what
		// change pages.
		vp_home.setPagingEnabled(false);
		vp_home.setCurrentItem(0);
		// A limit of 4 is more than the three other pages, so all four fragments are kept once
		// created.
		vp_home.setOffscreenPageLimit(4);
		
		txt_index.setOnClickListener(this);
		txt_album.setOnClickListener(this);
		txt_find.setOnClickListener(this);
		layout_more.setOnClickListener(this);
		img_home_camera.setOnClickListener(this);
		img_instruction.setOnClickListener(this);
	}

	private void setPosition(int position) {
		// Repeated calls for the current tab do nothing. An unknown position updates curPos but
		// leaves every highlight unchanged.
		if (curPos != position) {
			curPos = position;
			switch (curPos) {
			case TAB_INDEX:
				txt_index.setSelected(true);
				txt_album.setSelected(false);
				txt_find.setSelected(false);
				txt_more.setSelected(false);
				break;
			case TAB_ALBUM:
				txt_index.setSelected(false);
				txt_album.setSelected(true);
				txt_find.setSelected(false);
				txt_more.setSelected(false);
				break;
			case TAB_FIND:
				txt_index.setSelected(false);
				txt_album.setSelected(false);
				txt_find.setSelected(true);
				txt_more.setSelected(false);
				break;
			case TAB_MORE:
				txt_index.setSelected(false);
				txt_album.setSelected(false);
				txt_find.setSelected(false);
				txt_more.setSelected(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取当前位置
	 * 
	 * @return
	 */
	public int getCurPos() {
		return curPos;
	}

	/**
	 * 根据条件显示使用说明
	 * 
	 * @param resId
	 */
	public void setInstructionVisible(int resId) {
		// Each case shows its image only while its one-time flag is true and the matching tab is
		// current, then stores false. For example, with isFirstClickMore true and curPos 3 the
		// more image appears; on the next click it does not.
		Boolean isFirstClassifyPhoto = WorkApp.getShare().getBoolean("isFirstClassifyPhoto");
		switch (resId) {
		case R.drawable.instruction_home_1_android:
			Boolean isFirst = WorkApp.getShare().getBoolean("isFirstIndex");
			if (isFirst && isFirstClassifyPhoto && curPos == TAB_INDEX) {
				WorkApp.getShare().put("isFirstIndex", false);//在首页只显示一次图1，图1完结后变成false
				img_instruction.setImageResource(resId);
				img_instruction.setVisibility(View.VISIBLE);
			}
			break;
		case R.drawable.instruction_home_2_android:
			// The second home image also requires indexImgRightIsShow() from the index fragment to
			// return true.
			if (isFirstClassifyPhoto && indexFagment.indexImgRightIsShow() && curPos == TAB_INDEX) {
				WorkApp.getShare().put("isFirstClassifyPhoto", false);
				img_instruction.setImageResource(resId);
				img_instruction.setVisibility(View.VISIBLE);
			}
			break;
		case R.drawable.instruction_more_android:
			Boolean isFirstClickMore = WorkApp.getShare().getBoolean("isFirstClickMore");
			if (isFirstClickMore && curPos == TAB_MORE) {
				WorkApp.getShare().put("isFirstClickMore", false);
				img_instruction.setImageResource(resId);
				img_instruction.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_index:
			// Switching to page 0 runs onPageSelected, which sets curPos before
			// setInstructionVisible checks it.
			vp_home.setCurrentItem(0);
			// With items in listToDeal the first home instruction is tried; with an empty list the
			// second one is tried.
			if (WorkApp.workApp.listToDeal.size() > 0) {
				setInstructionVisible(R.drawable.instruction_home_1_android);
			} else {
				setInstructionVisible(R.drawable.instruction_home_2_android);
			}
			break;
		case R.id.txt_album:
			vp_home.setCurrentItem(1);
			break;
		case R.id.txt_find:
			vp_home.setCurrentItem(2);
			break;
		case R.id.layout_more:
			vp_home.setCurrentItem(3);
			// Opening the More tab hides the version badge.
			img_version_new.setVisibility(View.GONE);
			setInstructionVisible(R.drawable.instruction_more_android);
			break;
		// 拍照
		case R.id.img_home_camera:
			MethodUtils.openCamera(context);
			break;
		case R.id.img_instruction://点击隐藏使用说明
			// Tapping the overlay hides it; its stored flag has already been cleared.
			img_instruction.setVisibility(View.GONE);
			break;
		}
	}

}
