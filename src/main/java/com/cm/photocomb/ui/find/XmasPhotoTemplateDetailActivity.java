/*
 * Loads a photo template by id from the server, shows its background, and reveals one head slot
 * for each photo the template allows, up to five. Each slot opens a popup offering the camera, a
 * head picker or the gallery, and every route leads to ClipPictureActivity. The cropped bytes come
 * back under SELECT_CUT, are drawn as a circle on the slot button, and are stored as a JSON entry
 * in photomap keyed by slot number. img_type, set when a slot is clicked, records which slot the
 * next crop fills. Publishing needs photomap to hold at least maxPhoto entries; it posts them all,
 * and on a non-empty reply opens the result activity and finishes this one.
 */
package com.cm.photocomb.ui.find;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.PhotoTemplateDetailModel;
import com.cm.photocomb.model.PhotoUploadResultModel;
import com.cm.photocomb.ui.index.SelectHeadActivity;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.cm.photocomb.view.MultiStateView;
import com.google.gson.Gson;

import eldetor.model.XPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 圣诞节合照
 */
public class XmasPhotoTemplateDetailActivity extends BaseFragmentActivity {
	
	/**
	 * Request codes that onActivityResult uses to tell returns apart; SELECT_CUT is the crop step
	 * that all three photo sources lead to.
	 */
	private int SHARE_MAKE_PHOTO = 3001;
	private int SHARE_CHOOSE_FILE = 3002;
	private int SELECT_HEAD_FILE = 3003;
	/**
	 * Parsed from IMAGE_FILE_LOCATION in initView; the camera writes its picture here, and its
	 * path is then handed to the cropper.
	 */
	private Uri imageUri;
	private int SELECT_CUT = 3004;
	private final static String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 用来存储拍照照片的Uri
	
	private final static int SELECT_HEAD_FILE1 = 1001;// 添加头像
	private final static int SELECT_HEAD_FILE2 = 1002;// 添加头像
	
	/**
	 * Running counter that only setDynamicHead increments; setHead numbers entries by slot
	 * instead.
	 */
	private int orders = 0;
	
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;
	
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	
	@ViewInject(R.id.txt_right)
	private TextView txt_right;
	
	
	@ViewInject(R.id.head_container1)
	private LinearLayout mHeadContainer1;
	
	@ViewInject(R.id.head_container2)
	private LinearLayout mHeadContainer2;
	
	@ViewInject(R.id.head_container3)
	private LinearLayout mHeadContainer3;
	
	@ViewInject(R.id.head_container4)
	private LinearLayout mHeadContainer4;
	
	@ViewInject(R.id.head_container5)
	private LinearLayout mHeadContainer5;
	
	@ViewInject(R.id.img_bg)
    private ImageView img_bg;
	
	@ViewInject(R.id.imgbtn_select_person1)
    private ImageButton imgbtn_select_person1;
	
	@ViewInject(R.id.imgbtn_select_person2)
    private ImageButton imgbtn_select_person2;
	
	@ViewInject(R.id.imgbtn_select_person3)
    private ImageButton imgbtn_select_person3;
	
	@ViewInject(R.id.imgbtn_select_person4)
    private ImageButton imgbtn_select_person4;
	
	@ViewInject(R.id.imgbtn_select_person5)
    private ImageButton imgbtn_select_person5;
	
	
	/**
	 * Read from the launching intent and sent in both the detail request and the upload.
	 */
	private String templateId = "";
	/**
	 * Added to the upload only when it is non-empty.
	 */
	private String userId;//圣诞节模板为空
	private String photoFile;//图片地址
	
	private String sourceUrl;
	
	/**
	 * Head count from the template detail; it decides which of the five containers show and how
	 * many filled slots publishing needs.
	 */
	private int maxPhoto = 0;
	

	private String templateName;
	private String resultId;
	private String resustUrl;
	private String shareTitle;
	private String shareContent;
	
	/**
	 * Key is slot 1 to 5, value is {photoFile, orders}; cropping the same slot again replaces its
	 * entry, so size() counts distinct filled slots.
	 */
	private Map<Integer, JSONObject> photomap = new HashMap<Integer, JSONObject>();
	/**
	 * Local path of the last camera capture, taken from imageUri.
	 */
	private String headerPic = "";
	
	@Override
	protected void initString() {
		
	}
	
	@Override
	protected int getCotentView() {
		return R.layout.activity_photo_template_detail;
	}
	
	@Override
	protected void initView() {
		Intent intent = getIntent();
		templateId = intent.getStringExtra(IntentCom.Intent_PHOTO_TEMPLATE_ID);
		templateName = intent.getStringExtra(IntentCom.Intent_PHOTO_TEMPLATE_NAME);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(templateName+"");
		txt_back.setVisibility(View.VISIBLE);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("发布");
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);// 存放头像相片的Uri
		// The screen stays in the loading state until getData's callbacks switch it to content or
		// error.
		multiStateView.setViewState(MultiStateView.ViewState.LOADING);
	}

	@Override
	protected void initData() {
		getData();
	}

	/**
	 * Posts the base JSON with data.templateId; a non-empty reply is parsed into
	 * PhotoTemplateDetailModel.
	 */
	private void getData() {
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		try {
			data.put("templateId", templateId);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_PHOTO_TEMPLATE_DETAIL, json, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int what, String msg, String result)
					throws JSONException {
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					PhotoTemplateDetailModel jsonData = (PhotoTemplateDetailModel) gson.fromJson(result, PhotoTemplateDetailModel.class);
					sourceUrl = jsonData.getSourceUrl();
					maxPhoto = jsonData.getMaxPhoto();
					// Example: maxPhoto 3 shows containers 1 to 3 and hides 4 and 5; maxPhoto 0
					// hides all five.
					mHeadContainer1.setVisibility((1 <= maxPhoto) ? View.VISIBLE : View.GONE);
					mHeadContainer2.setVisibility((2 <= maxPhoto) ? View.VISIBLE : View.GONE);
					mHeadContainer3.setVisibility((3 <= maxPhoto) ? View.VISIBLE : View.GONE);
					mHeadContainer4.setVisibility((4 <= maxPhoto) ? View.VISIBLE : View.GONE);
					mHeadContainer5.setVisibility((5 <= maxPhoto) ? View.VISIBLE : View.GONE);
					WorkApp.finalBitmap.displayFullScreen(img_bg, sourceUrl);
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
			}
			@Override
			public void onHttpBaseFinished(int what, String msg, String result) {
				// Also runs when the reply is empty, so the screen leaves the loading state even
				// without parsed data.
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}
			
			@Override
			public void onFailure(StateException stateException, String msg) {
				// A failed request shows the error state instead of content.
				multiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}
	
	/**
	 * Slot that the next crop result fills; it starts at 1 and is overwritten by each slot click.
	 */
	private int img_type = 1;
	@Event(value = { R.id.txt_back, R.id.txt_right, R.id.imgbtn_select_person1, R.id.imgbtn_select_person2, R.id.imgbtn_select_person3,
			R.id.imgbtn_select_person4, R.id.imgbtn_select_person5 })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			this.finish();
			break;
		case R.id.txt_right:
			// Example: maxPhoto 3 with slots 1 and 3 filled gives size 2, so a toast shows and
			// nothing is uploaded.
			if (photomap.size() < maxPhoto) {
				MethodUtils.showToast(XmasPhotoTemplateDetailActivity.this, getResources().getString(R.string.XmasPhotoTemplateDetailActivity_head_is_not_enough));
				return;
			}
			uploadPhoto();
			break;
		case R.id.imgbtn_select_person1:// 照片选取
			// Showing the popup does not block, so img_type is set here long before any picked
			// image returns to onActivityResult.
			setAvatar(v);
			img_type = 1;
			break;
		case R.id.imgbtn_select_person2:// 上传形象生活照
			setAvatar(v);
			img_type = 2;
			break;
		case R.id.imgbtn_select_person3:// 上传形象生活照
			setAvatar(v);
			img_type = 3;
			break;
		case R.id.imgbtn_select_person4:// 上传形象生活照
			setAvatar(v);
			img_type = 4;
			break;
		case R.id.imgbtn_select_person5:// 上传形象生活照
			setAvatar(v);
			img_type = 5;
			break;
		}
	}
	
	private void setAvatar(View imgbtn) {
		new PopupWindows(XmasPhotoTemplateDetailActivity.this, imgbtn);
	}
	
	/**
	 * Sends templateId plus photoList built from photomap's values; list order follows HashMap
	 * iteration, so each entry carries its own orders value for placement.
	 */
	private void uploadPhoto() {
		ProgressDialogUtil.startProgress(this, "正在提交");
		JSONObject json = HttpJsonData.getJsonBase();
		JSONObject data = new JSONObject();
		try {
			data.put("templateId", templateId);
			List<JSONObject> list = new ArrayList<JSONObject>(photomap.values());
			data.put("photoList", new JSONArray(list));
			if (!TextUtils.isEmpty(userId)) {
				data.put("userId", userId);
			}
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpBus httpBus = new HttpBus();
		httpBus.startHttp(HttpConfig.URL_PHOTO_UPLOAD, json, new HttpBaseInter() {

			@Override
			public void onHttpBaseSuccess(int what, String msg, String result)
					throws JSONException {				
				// The progress dialog is stopped in the success, finished and failure callbacks,
				// so any path closes it.
				ProgressDialogUtil.stopProgress();
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					PhotoUploadResultModel bean = (PhotoUploadResultModel) gson.fromJson(result, PhotoUploadResultModel.class);
					resultId = bean.getResultId();
					resustUrl = bean.getResustUrl();
					shareTitle = bean.getShareTitle();
					shareContent = bean.getShareContent();
					// Hands the result URL, template name and share texts to
					// XmasPhotoResultActivity, then finishes so back does not return to this
					// editor.
					Intent intent = new Intent(XmasPhotoTemplateDetailActivity.this, XmasPhotoResultActivity.class);
					intent.putExtra(IntentCom.Intent_PHOTO_RESULT_URL, resustUrl);
					intent.putExtra(IntentCom.Intent_PHOTO_TEMPLATE_NAME, templateName);
					intent.putExtra(IntentCom.Intent_PHOTO_RESULT_SHARE_CONTENT, shareContent);
					intent.putExtra(IntentCom.Intent_PHOTO_RESULT_SHARE_TITLE, shareTitle);
					startActivity(intent);
					finish();
				}
			}
			@Override
			public void onHttpBaseFinished(int what, String msg, String result) {
				multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				// Shows the server message once the upload completes.
				AlertUtils.showToast(XmasPhotoTemplateDetailActivity.this.context, msg);
				ProgressDialogUtil.stopProgress();
			}
			
			@Override
			public void onFailure(StateException stateException, String msg) {
				AlertUtils.showToast(XmasPhotoTemplateDetailActivity.this.context, msg);
				ProgressDialogUtil.stopProgress();
				multiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}
	
	
	/**
	 * 弹出选择框
	 * 
	 */
	private class PopupWindows extends PopupWindow {
		/**
		 * Inflates a full-screen sheet and shows it at the bottom of parent at once; each of the
		 * three buttons starts an activity for a result and then dismisses the sheet.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.edit_avatar_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
			setAnimationStyle(R.style.AnimBottom);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);

			// Sets a background drawable together with focusable and outside-touchable so that
			// touches outside the sheet dismiss it.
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
					// EXTRA_OUTPUT makes the camera write the full image to imageUri, and the
					// SHARE_MAKE_PHOTO branch then reads it from there.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, SHARE_MAKE_PHOTO);
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// SelectHeadActivity is expected to return an XPerson under Intent_person,
					// which the SELECT_HEAD_FILE branch reads.
					Intent picture = new Intent(XmasPhotoTemplateDetailActivity.this.context, SelectHeadActivity.class);
					startActivityForResult(picture, SELECT_HEAD_FILE);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The gallery returns a content Uri, which onActivityResult resolves to a file
					// path.
					Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, SHARE_CHOOSE_FILE);
					dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if (requestCode == SHARE_CHOOSE_FILE) { // 相册选取照片的返回
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					LogUtils.d("picturePath", ""+filePathColumn[0]+"");
					// Queries the DATA column of the picked Uri to get a file path; any exception
					// here, such as a null cursor, is logged and no cropper opens.
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null); 
					LogUtils.d("picturePath", ""+cursor+"");
					//获取游标
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex); 
					
					Intent intent = new Intent(XmasPhotoTemplateDetailActivity.this.context, ClipPictureActivity.class);
					intent.putExtra(IntentCom.Intent_data, picturePath);
					startActivityForResult(intent, SELECT_CUT);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d("picturePath", "Exception:"+e.getMessage());
				}
			} else if (requestCode == SELECT_HEAD_FILE) { // 设置用户使用头像的返回
				try {
					XPerson xPerson = (XPerson) data.getSerializableExtra(IntentCom.Intent_person);
					// A person with no avatar path does nothing, so the slot stays as it was.
					if ((xPerson != null) && (!TextUtils.isEmpty(xPerson.getAvatar_path()))) {
						Intent intent = new Intent(XmasPhotoTemplateDetailActivity.this.context, ClipPictureActivity.class);
						intent.putExtra(IntentCom.Intent_data, xPerson.getAvatar_path());
						startActivityForResult(intent, SELECT_CUT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == SHARE_MAKE_PHOTO) { // 照相获取照片的返回
				try {
					// getPath on the file Uri gives the local path that the camera wrote to.
					headerPic = imageUri.getPath();
					Intent intent = new Intent(XmasPhotoTemplateDetailActivity.this.context, ClipPictureActivity.class);
					intent.putExtra(IntentCom.Intent_data, headerPic);
					startActivityForResult(intent, SELECT_CUT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (requestCode == SELECT_CUT) { // 裁剪完成的返回
					// The cropper returns encoded image bytes in the "bitmap" extra; they are
					// decoded here and sent by img_type to the matching button.
					byte[] bis = data.getByteArrayExtra("bitmap");
					Bitmap bitmap = null;

					bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
					// Example: img_type 2 sets button 2's image and stores the entry under key 2
					// with orders 2.
					if (img_type == 1) {
						JSONObject setHead = setHead(bitmap, imgbtn_select_person1, img_type);
						photomap.put(img_type, setHead);
					}else if (img_type == 2) {
						JSONObject setHead = setHead(bitmap, imgbtn_select_person2, img_type);
						photomap.put(img_type, setHead);
					} else if (img_type == 3) {
						JSONObject setHead = setHead(bitmap, imgbtn_select_person3, img_type);
						photomap.put(img_type, setHead);
					} else if (img_type == 4) {
						JSONObject setHead = setHead(bitmap, imgbtn_select_person4, img_type);
						photomap.put(img_type, setHead);
					} else if (img_type == 5) {
						JSONObject setHead = setHead(bitmap, imgbtn_select_person5, img_type);
						photomap.put(img_type, setHead);
					}

				}
				super.onActivityResult(requestCode, resultCode, data);
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 将图片设置成正圆形
	 * 
	 * @param source
	 * @return
	 */
	public static Bitmap createCircularImage(Bitmap source) {
		// The side of the output is the shorter dimension. A filled circle is drawn first, and
		// SRC_IN then keeps source pixels only inside it. The negative offsets centre the source:
		// a 400x300 image gives size 300 and is drawn at (-50, 0), trimming 50 pixels from each
		// side. If createBitmap yields null, the source is returned unchanged.
		final int width = source.getWidth();
		final int height = source.getHeight();

		final int size = Math.min(width, height);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(size, size,
				Bitmap.Config.ARGB_8888);
		if (target != null) {
			Canvas canvas = new Canvas(target);
			canvas.drawCircle(size / 2, size / 2, size / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, (size - width) / 2,
					(size - height) / 2, paint);
		} else {
			target = source;
		}
		return target;
	}
	
	
	/**
	 * Decodes the person's avatar file, encodes it with bitmaptoString, numbers it with the next
	 * orders value, and shows the file as the top drawable of tvHead. It returns null when there
	 * is no person, the path is empty, decoding fails or an exception is thrown.
	 */
	private JSONObject setDynamicHead(Intent data, TextView tvHead) {
		JSONObject object = null;
		try {
			XPerson xPerson = (XPerson) data.getSerializableExtra(IntentCom.Intent_person);
			if (xPerson == null) {
				return object;
			}
			if (!TextUtils.isEmpty(xPerson.getAvatar_path())) {
				String headerPic = xPerson.getAvatar_path();
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(headerPic, null);
					object = new JSONObject(); 
					if (bitmap != null) {
						object.put("photoFile", MethodUtils.bitmaptoString(bitmap));
						object.put("orders", ++orders);
						if (bitmap != null && !bitmap.isRecycled()) {
							// Recycled once encoded; the drawable below is read again from the
							// file path, not from this bitmap.
							bitmap.recycle();
						}
						Drawable drawable = Drawable.createFromPath(headerPic);
						if (drawable != null) {
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvHead.setCompoundDrawables(null, drawable, null, null);
						}
						return object;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	
	/**
	 * A null bitmap returns null. Otherwise the button shows the circular version, while the JSON
	 * carries the whole bitmap encoded by bitmaptoString, with orders set to the slot number.
	 */
	private JSONObject setHead(Bitmap bitmap, ImageButton imgbtn, int img_type){
		JSONObject object = null;
		try {
			if (bitmap == null) {
				return object;
			}
			if (bitmap != null) {
				Bitmap bitmapGap = createCircularImage(bitmap);
				imgbtn.setImageBitmap(bitmapGap);
			}

			try {
				object = new JSONObject();
				if (bitmap != null) {
					object.put("photoFile", MethodUtils.bitmaptoString(bitmap));
					object.put("orders", img_type);
					return object;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
