/*
 * The "More" tab. It shows the time of the last reset, runs a version check when it loads, and
 * sends menu taps to settings, recycle, feedback, help and about screens. It also handles a share
 * sheet, a manual update check, and a confirmed reset. Version results come back through a
 * DownloadManager callback into updateData, which reads the shared "isupdate" flag. The reset
 * wipes caches, in-memory lists, the photo database and files. It then refreshes the index
 * fragment through the content_frame fragment and broadcasts so other receivers can reload.
 */
package com.cm.photocomb.ui.more;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragment;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.DownloadManager;
import com.cm.photocomb.dao.UICallBackDao;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.model.ShareModel;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.ui.index.IndexMainFragment;
import com.cm.photocomb.utils.DataCleanManager;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ShareSdkUtils;

import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Description: 更多页面
 */
public class MoreMainFragment extends BaseFragment {
	@ViewInject(R.id.txt_cache)
	private TextView txt_cache;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.txt_check_update_result)
	private TextView txt_check_update_result;
	@ViewInject(R.id.img_version_new)
	private ImageView img_version_new;

	@Override
	protected int getCotentView() {
		return R.layout.fragment_more;
	}

	@Override
	protected void initString() {
	}

	@Override
	protected void initView() {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("更多");
		// Shows the "上次重置：…" text that ClearCache saved under "rest_photo_time".
		txt_cache.setText(WorkApp.getShare().getString(
				"rest_photo_time") + "");
	}

	@Override
	protected void initData() {
		// The load-time check is created with flag false. Its callback refreshes the badge and
		// broadcasts "action.update.version" so receivers of that action can refresh too.
		DownloadManager downManager = new DownloadManager(context,false, new UICallBackDao() {
			@Override
			public void callBack(long responseJson) {
				updateData();
				MethodUtils.sendBroadcastReceiver(context,"action.update.version");
			}
		});
		downManager.updateVersion();
	   	

	}

	@Event(value = { R.id.txt_help, R.id.txt_feeaback, R.id.txt_msg_setting,
			R.id.clear_cache, R.id.txt_safe_center, R.id.txt_check_update,
			R.id.layout_about, R.id.txt_recycle, R.id.txt_share }, type = View.OnClickListener.class)
	private void onNewClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.txt_share:
			sharePic();
			break;
		case R.id.txt_safe_center:
			intent = new Intent(context, SafeCenterSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.clear_cache:
			ClearCache();
			break;
		case R.id.txt_msg_setting:
			intent = new Intent(context, MsgSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_recycle:
			intent = new Intent(context, RecyclerControllerActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_feeaback:
			intent = new Intent(context, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_help:
			intent = new Intent(context, CommonQuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_check_update:
			// The current version code is stored before the manual check. This check uses flag
			// true, and its callback refreshes only this fragment, with no broadcast.
			WorkApp.getShare().put("update_version_code",
					MethodUtils.getVersionCode());
			DownloadManager downManager = new DownloadManager(context, true,
					new UICallBackDao() {
						@Override
						public void callBack(long responseJson) {
							updateData();
						}
					});
			downManager.updateVersion();
			break;
		case R.id.layout_about:
			intent = new Intent(context, AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The wipe runs only in update() after the dialog is confirmed. cancel and confire do nothing.
	 */
	private void ClearCache() {
		new ConfireDialog(context,
				getResources().getString(R.string.ConfireDialog_reset_title),
				getResources().getString(R.string.ConfireDialog_reset_content),
				new UpdateData() {
					@Override
					public void update() {
						try {
							// Clears the ShareSDK cache and the lists and map held in memory by
							// WorkApp.
							ShareSDK.deleteCache();
							WorkApp.workApp.listPerson.clear();
							WorkApp.workApp.listRepeat.clear();
							WorkApp.workApp.listToDeal.clear();
							WorkApp.workApp.thumbpathMap.clear();

							// Deletes the photo database, the local image records, the internal
							// and other caches, and the app files.
							WorkApp.getPhotoProc().deleteDB();
							DataCleanManager.cleanInternalCache(WorkApp
									.getInstance());
							Database.getInstance(context).deleteLocalImg();
							DataCleanManager.clearAllCache(context);
							DataCleanManager.cleanFiles(context);
							WorkApp.getShare().put("take_picture_time",
									-1L);
							// Builds "上次重置：" plus the formatted current time, saves it, and shows
							// it at once. initView shows the same saved text next time.
							String currentTime = "上次重置："
									+ MethodUtils
											.formatCurrentTime2(System
													.currentTimeMillis());
							WorkApp.getShare().put(
									"rest_photo_time",
									currentTime);
							txt_cache
									.setText(WorkApp.getShare().getString(
											"rest_photo_time")
											+ "");
							MethodUtils.sendBroadcastReceiver(context,
									"com.cm.photocomb.push.classify");
							// Finds the fragment in content_frame and takes entry 0 of its
							// fragment list as the index page. Any exception here or in a later
							// step jumps to the catch, which skips everything after it, including
							// the flags and the toast.
							HomeActivity home = (HomeActivity) getActivity()
									.getSupportFragmentManager()
									.findFragmentById(R.id.content_frame);
							IndexMainFragment index = (IndexMainFragment) home
									.getFragmentList().get(0);
							index.refreshIndexUI();
							// Sets the four "isFirst…" flags back to true.
							WorkApp.getShare().put(
									"isFirstClassifyPhoto",
									true);
							WorkApp.getShare().put(
									"isFirstIndex", true);
							WorkApp.getShare().put(
									"isFirstClickMore", true);
							WorkApp.getShare().put(
									"isFirstSearchPerson",
									true);
							index.setPortraitWallVisibility();
							MethodUtils
									.showToast(
											getActivity()
													.getApplicationContext(),
											getResources()
													.getString(
															R.string.ConfireDialog_reset_success));
							// Sent last, after all data has been wiped and the UI refreshed.
							MethodUtils.sendBroadcastReceiver(context,
									"com.cm.photocomb.resh.data.after.reset");

						} catch (Exception e) {
							// Only logged. The reset ends partway through with no message to the
							// user.
							LogUtils.e(e.toString());
						}
					}

					@Override
					public void cancel() {

					}

					@Override
					public void confire() {

					}

				}).show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * With no update, the badge is hidden and the text "已是最新版本" is shown. With an update, the
	 * badge is shown and the result text is hidden.
	 */
	private void updateData() {
		if (!WorkApp.getShare().getBoolean("isupdate")) {
			img_version_new.setVisibility(View.GONE);
			txt_check_update_result.setText("已是最新版本");
		} else {
			img_version_new.setVisibility(View.VISIBLE);
			txt_check_update_result.setVisibility(View.GONE);
		}

	}

	public void updateCacheData() {

	}

	/**
	 * Only value1 is wrapped in <small>. Both parts are parsed as HTML, so markup in value is also
	 * interpreted. For example, ("10", "MB") becomes "10<small>MB</small>".
	 */
	public CharSequence getRichText(String value, String value1) {
		String text = value;
		text += "<small>" + value1 + "</small>";
		CharSequence richText = Html.fromHtml(text);
		return richText;
	}

	/**
	 * The same store page link is used for the share URL, the site URL and the title URL.
	 */
	private void sharePic() {
		ShareModel shareBean = new ShareModel();
		shareBean.setText("有图有真“像”，好玩到根本停不下来！");
		shareBean
				.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb");
		shareBean
				.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb");
		shareBean.setImageUrl(HttpConfig.SHARE_ICON);
		shareBean.setTitle("Facein，智能整理神器！");
		shareBean
				.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.cm.photocomb");
		ShareSdkUtils.share(context, shareBean, new OnekeyShare() {
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// updateShareInfo runs for every platform, but the success toast appears only when
				// the platform name is "SinaWeibo". The toast is posted through runOnUiThread so
				// it runs on the main thread.
				ShareSdkUtils.updateShareInfo(platform);
				if (platform.getDb().getPlatformNname().equals("SinaWeibo")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MethodUtils.showToast(
									context.getApplicationContext(), "分享成功");
						}
					});
				}
				super.onComplete(platform, action, res);
			}
		});
	}

}
