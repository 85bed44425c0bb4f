/*
 * Lets the signed-in user view and edit their profile: mobile, nickname, gender, city and avatar
 * are shown from WorkApp.getUserMe(). Each edit is packed as a small JSON object and sent through
 * edituserInfo to the update-user endpoint. Nickname and gender come back through the UpdateUser
 * callback of their dialogs. The city arrives through onActivityResult from SelectCityActivity,
 * and the avatar through a bottom popup offering camera, in-app photos or the gallery. A reply
 * carrying a userInfo object refreshes the labels and replaces the shared user. Logging out sets
 * the no-login flag, restarts MessageService and opens the login screen.
 */
package com.cm.photocomb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.dao.UpdateData;
import com.cm.photocomb.dialog.ConfireDialog;
import com.cm.photocomb.dialog.EditGenderDialog;
import com.cm.photocomb.dialog.EditNickNameDialog;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.CityModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.service.MessageService;
import com.cm.photocomb.ui.index.SelectHeadActivity;
import com.cm.photocomb.utils.Constants;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.PictureCutView_Share;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.utils.ShareSdkUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import eldetor.model.XPerson;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditUsrInfoActivity extends BaseFragmentActivity{

	@ViewInject(R.id.txt_back)
	private TextView txt_back;// 返回键

	@ViewInject(R.id.txt_title)
	private TextView txt_title;// 标题

	@ViewInject(R.id.img_right)
	private ImageView img_right;// 右键

	@ViewInject(R.id.avatar_ll)
	private RelativeLayout avatarRelativeLayout;

	@ViewInject(R.id.avatar)
	private ImageView avatarImageView;
	
	@ViewInject(R.id.txt_mobile)
	private TextView txt_mobile;
	
	@ViewInject(R.id.txt_nickname)
	private TextView txt_nickname;

	@ViewInject(R.id.gender_tv)
	private TextView gender_tv;
	
	@ViewInject(R.id.txt_height)
	private TextView txt_height;
	
	@ViewInject(R.id.txt_address)
	private TextView txt_address;
	
	@ViewInject(R.id.gender_ll)
	private RelativeLayout gender_ll;
	
	/**
	 * 照片对象和照片uri
	 */
	private PictureCutView_Share pictureCutViewShare;
	private  Uri imageUri;
	/**
	 * Camera output location; it is parsed once into imageUri in initView and passed as
	 * EXTRA_OUTPUT, so the SHARE_MAKE_PHOTO result can read the photo back from the same uri.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	/**
	 * Request codes that onActivityResult uses to tell which screen returned; each must stay
	 * distinct from the others and from the code 3 checked there.
	 */
	private  int SHARE_MAKE_PHOTO = 3001;
	private int SHARE_CHOOSE_FILE = 3002;
	private  int SELECT_HEAD_FILE = 3003;
	private  int REQUEST_HOME = 20001;
	/**
	 * Local path of the last chosen avatar, taken from the camera uri, the in-app person or the
	 * image uri of pictureCutViewShare.
	 */
	private String headerPic = "";

	@Override
	protected int getCotentView() {
		return R.layout.activity_edit_usr_info;
	}

	@Override
	protected void initView() {
		super.initView();
		// 标题栏设定
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("我的信息");
		pictureCutViewShare = new PictureCutView_Share(this);
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		// The avatar and labels are first filled from the stored user; they change only after a
		// successful edit replaces it.
		WorkApp.finalBitmap.displayCircle(avatarImageView,WorkApp.getUserMe().getHeadImg());
		updateUserInfo(WorkApp.getUserMe());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired: the onResume call here and the onPause call below
		// must both run.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 按钮点击
	 * 
	 * @param v
	 */
	@Event({ R.id.nickname_ll,R.id.layout_address,R.id.layout_body_type,R.id.gender_ll,R.id.layout_password,R.id.avatar_ll,R.id.txt_back, R.id.btn_zhuxiao })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_ll:
			setAvatar();
			break;
		case R.id.nickname_ll:
			setNickName();
			break;
		// Body type and password both open RegisterActivity, told apart by the type extra (3 here,
		// 2 in setPassWord); only body type also passes the current user model.
		case R.id.layout_body_type:
			Intent intent = new Intent(context,RegisterActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra(IntentCom.Intent_USER_INFO_MODEL, WorkApp.getUserMe());
			startActivity(intent);
			break;
		case R.id.gender_ll:
			setGender();
			break;
		case R.id.layout_address:
			// The chosen city comes back in onActivityResult under REQUEST_HOME as a CityModel
			// extra named city.
			startActivityForResult(new Intent(context, SelectCityActivity.class), REQUEST_HOME);
			break;
		case R.id.layout_password:
			setPassWord();
			break;
		case R.id.btn_zhuxiao:
			zhuxiao();
			break;
		case R.id.txt_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initFileUri(){
		// Any exception from the picker dialog is printed and swallowed, so the camera or gallery
		// intent in the popup still starts.
		try {
			pictureCutViewShare.showPickDialog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setGender(){
		// The dialog hands back the gender as text and it is sent as an integer; updateUserInfo
		// later shows 1 as 男, 2 as 女 and other non-negative values as 未知.
		new EditGenderDialog(context, WorkApp.getUserMe().getGender(), new UpdateUser() {
			@Override
			public void update(String info) {
				JSONObject dataJson = new JSONObject();
				try {
					dataJson.put("gender", Integer.valueOf(info));
					edituserInfo(dataJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).show();
	}
	/**
	 * 根据Uri解码img
	 * @param fileUri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri fileUri){
		Bitmap bitmap = null;
		try {
			// Opening through the content resolver accepts both file and content uris; a missing
			// file yields null, which setHeadImg checks before uploading anything.
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(fileUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 更换头像
	 * @param fileUri
	 */
	private void setHeadImg(Uri fileUri){
		JSONObject dataJson = new JSONObject();
		try {
			Bitmap bitmap = decodeUriAsBitmap(fileUri);
			if(null!= bitmap){
				// The bitmap is turned into a string by MethodUtils.bitmaptoString and sent as
				// headImg; it is recycled after the string is built, freeing its pixel memory.
				dataJson.put("headImg", MethodUtils.bitmaptoString(bitmap));
				edituserInfo(dataJson);
				if (null != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setPassWord(){
		Intent intent = new Intent(context,RegisterActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}
	private void setNickName(){
		new EditNickNameDialog(context, WorkApp.getUserMe().getNickName(),new UpdateUser() {
			@Override
			public void update(String name) {
				JSONObject dataJson = new JSONObject();
				try {
					// The key is spelled nikeName in the request, unlike the getter getNickName.
					dataJson.put("nikeName", name);
					edituserInfo(dataJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).show();
	}
	private void edituserInfo(JSONObject dataJson){
		// Every profile edit goes through here: the progress dialog opens first and each of the
		// three callbacks below closes it again.
		ProgressDialogUtil.startProgress(this, "正在提交");
		JSONObject json = HttpJsonData.getJsonBase(true);
		try {
			// userCode is added to the edit fields only when the stored user has a non-empty one;
			// the fields are then nested under data in the base request.
			if(!TextUtils.isEmpty(WorkApp.getUserMe().getUserCode())){
				dataJson.put("userCode", WorkApp.getUserMe().getUserCode());
			}
			json.put("data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_UPDATE_USER, json, new HttpBaseInter() {
			@Override
			public void onFailure(StateException e, String msg) {
				MethodUtils.showToast(EditUsrInfoActivity.this, getResources().getString(R.string.nonetwork));
				ProgressDialogUtil.stopProgress();
			}
			@Override
			public void onHttpBaseSuccess(int code, String data, String sendError) {
				ProgressDialogUtil.stopProgress();
				MethodUtils.showToast(EditUsrInfoActivity.this, data);
				if (!TextUtils.isEmpty(sendError)) {
					try {
						JSONObject json = new JSONObject(sendError);
						UserInfoModel userInfo = new Gson().fromJson(json.optString("userInfo"), UserInfoModel.class);
						updateUserInfo(userInfo);
						WorkApp.setUserMe(userInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onHttpBaseFinished(int code, String msg, String sendError) {
				ProgressDialogUtil.stopProgress();
				MethodUtils.showToast(EditUsrInfoActivity.this, msg);
			}
		});
	}
	private void setAvatar(){
		new PopupWindows(this, avatarRelativeLayout);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled camera, picker or city screen does
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			// City result: the area code of the returned CityModel is sent as cityCode.
			if (Activity.RESULT_OK == resultCode && data != null && requestCode == REQUEST_HOME) {
				CityModel city = (CityModel) data.getSerializableExtra("city");
				JSONObject dataJson = new JSONObject();
				try {
					dataJson.put("cityCode", city.getAreaCode());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				edituserInfo(dataJson);
			}
			// Gallery pick: the picked uri is passed to startPhotoZoom of pictureCutViewShare.
			if (requestCode == SHARE_CHOOSE_FILE) {
				try {
					Uri fileUri = data.getData();
					pictureCutViewShare.startPhotoZoom(this, fileUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(requestCode == SELECT_HEAD_FILE){//选择APP中进行摄影的照片
				try {
					// The returned XPerson carries a local avatar path; it is shown at once, then
					// decoded and uploaded the same way setHeadImg does.
					XPerson person = (XPerson) data.getSerializableExtra(IntentCom.Intent_person);
					if(null != person && !TextUtils.isEmpty(person.getAvatar_path())){
						headerPic = person.getAvatar_path();
						WorkApp.finalBitmap.displayCircle(avatarImageView, "file://" + headerPic);
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(headerPic, null);
							JSONObject dataJson = new JSONObject();
							if(null!= bitmap){
								dataJson.put("headImg", MethodUtils.bitmaptoString(bitmap));
								edituserInfo(dataJson);
								if (null != bitmap && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (requestCode == SHARE_MAKE_PHOTO) {
				try {
					// Camera result: the photo was written to imageUri, so the data intent is not
					// read here.
					Uri fileUri = imageUri;
					headerPic = fileUri.getPath();
					pictureCutViewShare.startPhotoZoom(this, fileUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Request code 3 reads the image uri held by pictureCutViewShare, shows it and
				// uploads it through setHeadImg.
				if(requestCode ==3)
				{
					Uri fileUri = pictureCutViewShare.getImageUri();
					if (null != fileUri) {
						headerPic = fileUri.getPath();
						WorkApp.finalBitmap.displayCircle(avatarImageView, "file://" + headerPic);
						setHeadImg(fileUri);
					}
				}
				// Codes not matched above, among them REQUEST_HOME, are also passed to the base
				// activity.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Bottom sheet that is built and shown in its constructor; each button starts an activity for
	 * result and then dismisses the window.
	 */
	private class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.edit_avatar_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
			setAnimationStyle(R.style.AnimBottom);
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable is set so that, together with setOutsideTouchable, a touch
			// outside the window dismisses it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.btn1);
			Button bt2 = (Button) view.findViewById(R.id.btn2);
			Button bt3 = (Button) view.findViewById(R.id.btn3);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Camera: the picker dialog is shown first, then the capture intent writes to
					// imageUri and returns under SHARE_MAKE_PHOTO.
					initFileUri();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, SHARE_MAKE_PHOTO);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent picture = new Intent(context, SelectHeadActivity.class);
					startActivityForResult(picture,SELECT_HEAD_FILE);
					dismiss();
				}
			});
			
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					initFileUri();
					Intent picture = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, SHARE_CHOOSE_FILE);
					dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	/**
	 * Callback the nickname and gender dialogs use to hand back the entered text.
	 */
	public interface UpdateUser {
		public void update(String info);
	}
	/**
	 * 注销软件
	 */
	private void zhuxiao(){
		// Only update() of the confirm dialog acts; confire and cancel are left empty.
		new ConfireDialog(context, "确定要退出登录吗", new UpdateData() {
			
			@Override
			public void update() {
				ShareSdkUtils.logout(EditUsrInfoActivity.this);
				// With is_NoLogin set, MenuFragment shows the login prompt and sends the avatar
				// tap to LoginActivity.
				WorkApp.getShare().put(Constants.is_NoLogin, true);
				Intent intentLoging = new Intent(EditUsrInfoActivity.this, LoginActivity.class);
				startActivity(intentLoging);
				Intent service = new Intent();
				service.setClass(context, MessageService.class);
				// The message service is stopped and then started again, restarting it after
				// logout.
				stopService(service);
				startService(service);
				finish();
			}

			@Override
			public void confire() {
				
			}

			@Override
			public void cancel() {
				
			}
		}).show();
	}
	/**
	 * No mobile shows 未绑定, an empty nickname leaves the old text, and a negative gender leaves the
	 * gender label unchanged.
	 */
	private void updateUserInfo(UserInfoModel item){
		
		if(!TextUtils.isEmpty(item.getMobile())){
			txt_mobile.setText(item.getMobile());
		}else{
			txt_mobile.setText("未绑定");
		}
		if(!TextUtils.isEmpty(item.getNickName())){
			txt_nickname.setText(item.getNickName());
		}
	
		int sex = item.getGender();
		if(sex >=0){
			switch (sex) {
			case 1:
				gender_tv.setText("男");
				break;
			case 2:
				gender_tv.setText("女");
				break;
			default:
				gender_tv.setText("未知");
				break;
			}
		}
		// The address reads province-city, e.g. A and B give A-B; with no city it ends in a dash,
		// and with neither it is empty.
		StringBuffer strCity = new StringBuffer();
		if (!TextUtils.isEmpty(item.getProvinceName())) {
			strCity.append(item.getProvinceName()).append("-");
		}
		if (!TextUtils.isEmpty(item.getCityName())) {
			strCity.append(item.getCityName());
		}
		txt_address.setText(strCity.toString());
	}
}
