/*
 * Screen that shows the signed-in user's profile and lets them change avatar, nickname, gender,
 * address, body type and password, or log out. Nickname, gender, address and avatar edits each
 * become a small JSON object handed to edituserInfo. That method wraps the object with the base
 * request fields and the userCode and posts it to the user-update URL. On success it parses the
 * returned userInfo, redraws the fields through updateUserInfo and stores the result as the shared
 * user in WorkApp. Avatar pictures from the camera or gallery first go through
 * PictureCutView_Share's crop step and return under request code 3, while a default head from
 * SelectHeadActivity is uploaded directly.
 */
package com.cm.photocomb.ui.menu;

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
import com.cm.photocomb.ui.LoginActivity;
import com.cm.photocomb.ui.RegisterActivity;
import com.cm.photocomb.ui.SelectCityActivity;
import com.cm.photocomb.ui.index.SelectHeadActivity;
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

public class EditUsrInfoActivity extends BaseFragmentActivity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * must stay distinct from each other, from REQUEST_HOME and from the literal 3 used for the
	 * crop result.
	 */
	private int SHARE_MAKE_PHOTO = 3001; // 拍照
	private int SHARE_CHOOSE_FILE = 3002; // 图库
	private int SELECT_HEAD_FILE = 3003; // 默认
	private int REQUEST_HOME = 20001;

	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;

	@ViewInject(R.id.avatar_ll)
	private RelativeLayout avatarRelativeLayout;
	@ViewInject(R.id.avatar)
	private ImageView avatarImageView;
	@ViewInject(R.id.txt_nickname)
	private TextView txt_nickname;
	@ViewInject(R.id.gender_tv)
	private TextView gender_tv;
	@ViewInject(R.id.gender_ll)
	private RelativeLayout gender_ll;
	@ViewInject(R.id.txt_height)
	private TextView txt_height;
	@ViewInject(R.id.txt_mobile)
	private TextView txt_mobile;
	@ViewInject(R.id.txt_address)
	private TextView txt_address;

	private String headerPic = "";
	private PictureCutView_Share pictureCutViewShare;
	Bitmap bitmap;
	private Uri imageUri;
	/**
	 * The camera writes its photo to this URI through EXTRA_OUTPUT, and the same URI is read back
	 * when SHARE_MAKE_PHOTO returns.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 临时文件路径

	@Override
	protected int getCotentView() {
		return R.layout.activity_edit_usr_info;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("我的信息");
		pictureCutViewShare = new PictureCutView_Share(this);
		// Built once here so the camera intent and the SHARE_MAKE_PHOTO result refer to the same
		// file.
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		WorkApp.finalBitmap.displayCircle(avatarImageView, WorkApp.workApp
				.getUserMe().getHeadImg());
		updateUserInfo(WorkApp.workApp.getUserMe());

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Wired by xUtils for exactly the listed view ids; a view not in this list never reaches the
	 * switch.
	 */
	@Event(value = { R.id.avatar_ll, R.id.nickname_ll, R.id.layout_body_type,
			R.id.gender_ll, R.id.layout_address, R.id.layout_password,
			R.id.btn_zhuxiao, R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.avatar_ll: // 头像
			setAvatar();
			break;
		case R.id.nickname_ll: // 昵称
			setNickName();
			break;
		case R.id.layout_password: // 修改密码
			setPassWord();
			break;
		case R.id.gender_ll: // 性别
			setGender();
			break;
		case R.id.layout_body_type: // 体型
			Intent intentBodyType = new Intent(context,
					RegisterActivity.class);
			// RegisterActivity is opened with type 3 here and with type 2 for the password; only
			// this path passes the current user model along.
			intentBodyType.putExtra("type", 3);
			intentBodyType.putExtra(IntentCom.Intent_USER_INFO_MODEL, WorkApp.workApp.getUserMe());
			startActivity(intentBodyType);
			break;
		case R.id.layout_address: // 地址
			Intent intentAddress = new Intent(context, SelectCityActivity.class);
			// The chosen city returns as a CityModel extra "city" under REQUEST_HOME.
			startActivityForResult(intentAddress, REQUEST_HOME);
			break;

		case R.id.btn_zhuxiao: // 注销
			zhuxiao();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the PictureCutView_Share pick dialog before the camera or gallery intent starts; any
	 * exception is only printed, so the intent still launches.
	 */
	private void initFileUri() {
		try {
			pictureCutViewShare.showPickDialog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setGender() {
		// The dialog hands back the chosen gender as a string, which is parsed with
		// Integer.valueOf and sent under "gender"; updateUserInfo later maps 1 and 2 to labels.
		new EditGenderDialog(context,WorkApp.getUserMe().getGender(), new UpdateUser() {

			@Override
			public void update(String data) {
				JSONObject dataJson = new JSONObject();
				try {
					dataJson.put("gender", Integer.valueOf(data));
					edituserInfo(dataJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	/**
	 * Returns null when the URI cannot be opened, because FileNotFoundException is caught here, or
	 * when BitmapFactory cannot decode the stream.
	 */
	private Bitmap decodeUriAsBitmap(Uri imageUri) {

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(imageUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 上传裁剪后的头像 */
	private void setHeadImg(Uri imageUri) {
		// The cropped image is sent as the string from MethodUtils.bitmaptoString under "headImg";
		// nothing is sent if decoding gave null.
		JSONObject dataJson = new JSONObject();
		try {
			Bitmap bitmap = decodeUriAsBitmap(imageUri);
			if (bitmap != null) {
				dataJson.put("headImg", MethodUtils.bitmaptoString(bitmap));
				edituserInfo(dataJson);
			}
			// Recycled once the string is built, since only the encoded form is needed afterwards.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 修改密码 */
	private void setPassWord() {
		Intent intentRegister = new Intent(context, RegisterActivity.class);
		intentRegister.putExtra("type", 2);
		startActivity(intentRegister);
	}

	/** 修改昵称 */
	private void setNickName() {
		// The entered text goes out under the key "nikeName" as spelled here; the screen is
		// refreshed from the server's reply, not from this value.
		new EditNickNameDialog(context, WorkApp.getUserMe().getNickName() + "", new UpdateUser() {
			@Override
			public void update(String data) {
				JSONObject dataJson = new JSONObject();
				try {
					dataJson.put("nikeName", data);
					edituserInfo(dataJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	/** 修改信息 */
	private void edituserInfo(final JSONObject dataJson) {
		// Each callback below calls stopProgress, so the dialog closes whichever way the request
		// ends.
		ProgressDialogUtil.startProgress(this, "正在提交");
		JSONObject json = HttpJsonData.getJsonBase(true);
		try {
			// userCode is added only when non-empty; otherwise the edit is sent without it.
			if (!TextUtils.isEmpty(WorkApp.workApp.getUserMe().getUserCode())) {
				dataJson.put("userCode", WorkApp.workApp.getUserMe()
						.getUserCode());
			}
			json.put("data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpBus().startHttp(HttpConfig.URL_UPDATE_USER, json,
				new HttpBaseInter() {
					@Override
					public void onFailure(StateException e, String strMsg) {
						MethodUtils.showToast(
								EditUsrInfoActivity.this,
								EditUsrInfoActivity.this.getResources()
										.getString(R.string.nonetwork));
						ProgressDialogUtil.stopProgress();
					}

					@Override
					public void onHttpBaseSuccess(int code, String errorMsg,
							String data) {
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(EditUsrInfoActivity.this,
								errorMsg);
						// An empty data string leaves both the screen and the shared user
						// unchanged; otherwise the userInfo field is parsed with Gson and becomes
						// the new shared user, which MenuFragment reads on its next resume.
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject json = new JSONObject(data);
								UserInfoModel uim = (UserInfoModel) new Gson()
										.fromJson(json.optString("userInfo"),
												UserInfoModel.class);
								updateUserInfo(uim);
								WorkApp.workApp.setUserMe(uim);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onHttpBaseFinished(int code, String errorMsg,
							String data) {
						ProgressDialogUtil.stopProgress();
						MethodUtils.showToast(EditUsrInfoActivity.this,
								errorMsg);
					}
				});
	}

	/** 调用popupwindown框 */
	private void setAvatar() {
		// The popup shows itself from its constructor, so no reference is kept.
		new PopupWindows(this, avatarRelativeLayout);
	}

	/** 调用拍照或图库 */
	private class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext,
					R.layout.edit_avatar_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in));

			setAnimationStyle(R.style.AnimBottom);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// An empty background together with focusable and outside-touchable lets a tap outside
			// close the popup.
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

			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pick dialog is shown first, then the camera is started with the output
					// pointed at imageUri.
					initFileUri();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, EditUsrInfoActivity.this.SHARE_MAKE_PHOTO);
					dismiss();
				}
			});
			// 默认头像
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent picture = new Intent(
							EditUsrInfoActivity.this.context,
							SelectHeadActivity.class);
					startActivityForResult(picture, SELECT_HEAD_FILE);
					dismiss();
				}
			});

			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initFileUri();
					Intent picture = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, SHARE_CHOOSE_FILE);
					dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancelled crop, returns here without
		// reaching super.onActivityResult.
		if (resultCode == RESULT_OK) {
		} else {
			return;
		}
		// The city's area code is sent under "cityCode". REQUEST_HOME (20001) then also passes the
		// chain below: it matches none of the three codes and is not 3, so it ends in
		// super.onActivityResult.
		if (RESULT_OK == resultCode && data != null && requestCode == REQUEST_HOME) {
			// 地址
			CityModel cm = (CityModel) data.getSerializableExtra("city");

			JSONObject dataJson = new JSONObject();
			try {
				dataJson.put("cityCode", cm.getAreaCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			edituserInfo(dataJson);
		}
		if (requestCode == SHARE_CHOOSE_FILE) {
			// 相册选取
			try {
				// The gallery returns a content URI in data, which is passed to the crop step; a
				// null data throws inside the try and is only printed.
				Uri newUri = (Uri) data.getData();
				pictureCutViewShare.startPhotoZoom(this, newUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == SELECT_HEAD_FILE) {
			// 默认头像
			try {
				// A default head is shown at once from its local path, then decoded from the file
				// and uploaded without cropping.
				XPerson person = (XPerson) data
						.getSerializableExtra(IntentCom.Intent_person);
				if (person != null
						&& !TextUtils.isEmpty(person.getAvatar_path())) {
					headerPic = person.getAvatar_path();
					WorkApp.finalBitmap.displayCircle(avatarImageView, "file://" + headerPic);

					try {
						Bitmap bitmap = BitmapFactory.decodeFile(headerPic, null);
						JSONObject dataJson = new JSONObject();
						if (bitmap != null) {
							dataJson.put("headImg",
									MethodUtils.bitmaptoString(bitmap));
							edituserInfo(dataJson);
						}
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == SHARE_MAKE_PHOTO) {
			// 拍照
			try {
				// The photo is read from imageUri, not from data, because EXTRA_OUTPUT told the
				// camera where to write it.
				Uri fromFile = imageUri;
				headerPic = imageUri.getPath();
				pictureCutViewShare.startPhotoZoom(this, fromFile);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Request code 3 is the one whose result is fetched through
			// pictureCutViewShare.getImageUri(); a null URI skips both display and upload.
			if (requestCode == 3) {
				Uri uri = pictureCutViewShare.getImageUri();
				if (uri != null) {
					headerPic = uri.getPath();
					WorkApp.finalBitmap.displayCircle(avatarImageView, "file://" + headerPic);
					setHeadImg(uri);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/***
	 * 注销
	 */
	private void zhuxiao() {
		new ConfireDialog(context, "", "确定要退出登录吗？", new UpdateData() {

			@Override
			public void update() {
				// The social logout runs and is_NoLogin is set before the server call, so the app
				// is locally logged out even if the request fails.
				ShareSdkUtils.logout(EditUsrInfoActivity.this);

				WorkApp.getShare().put("is_NoLogin", true);
				JSONObject json = HttpJsonData.getJsonBase(true);
				JSONObject data = new JSONObject();
				try {
					json.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new HttpBus().startHttp(HttpConfig.URL_LOG_OUT, json,
						new HttpBaseInter() {

							@Override
							public void onFailure(StateException e, String strMsg) {
								MethodUtils
										.showToast(
												EditUsrInfoActivity.this
														.getApplicationContext(),
												EditUsrInfoActivity.this
														.getResources()
														.getString(
																R.string.nonetwork));
							}

							@Override
							public void onHttpBaseSuccess(int code,
									String errorMsg, String data) {
								MethodUtils
										.showToast(
												EditUsrInfoActivity.this
														.getApplicationContext(),
												errorMsg);

								// The login screen opens and this one closes only on success; on
								// failure the user stays here with is_NoLogin already set.
								Intent intentLoging = new Intent(
										EditUsrInfoActivity.this,
										LoginActivity.class);
								startActivity(intentLoging);
								finish();
							}

							@Override
							public void onHttpBaseFinished(int code,
									String errorMsg, String data) {
								MethodUtils
										.showToast(
												EditUsrInfoActivity.this
														.getApplicationContext(),
												errorMsg);
							}
						});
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
	 * Callback through which the nickname and gender dialogs return the entered value as a string.
	 */
	public interface UpdateUser {
		public void update(String data);
	}

	/** 更新用户信息 */
	private void updateUserInfo(UserInfoModel uim) {
		// An empty mobile shows "未绑定", and an empty nickname leaves the previous text in place.
		if (!TextUtils.isEmpty(uim.getMobile()))
			txt_mobile.setText(uim.getMobile());
		else
			txt_mobile.setText("未绑定");

		if (!TextUtils.isEmpty(uim.getNickName()))
			txt_nickname.setText(uim.getNickName());

		int sex = uim.getGender();
		// 1 shows "男", 2 shows "女", and 0 or any other non-negative value shows "未知"; a negative
		// value such as -1 leaves the label as it was.
		if (sex >= 0) {
			switch (sex) {
			case 1:
				gender_tv.setText("男");
				break;
			case 2:
				gender_tv.setText("女");
				break;
			case 0:
				gender_tv.setText("未知");
				break;
			default:
				gender_tv.setText("未知");
				break;
			}
		}

		// Built as "province-city": with both present it reads "P-C", with only a province it
		// reads "P-", and with neither the label is cleared.
		StringBuffer strCity = new StringBuffer();
		if (!TextUtils.isEmpty(uim.getProvinceName())) {
			strCity.append(uim.getProvinceName()).append("-");
		}
		if (!TextUtils.isEmpty(uim.getCityName())) {
			strCity.append(uim.getCityName());
		}
		txt_address.setText(strCity.toString());
	}
}
