/*
 * Lets the user place up to five text, voice or address tags on the photos handed over in a
 * SerializableMap, then sends photos and tags on to PSPublishPhotoActivity. initView builds five
 * hidden tag rows inside layout_photo_big once. Each tag returned by AddTextTagActivity,
 * AddVoiceTagActivity or AddAddressTagActivity arrives through onActivityResult, is stored in
 * mTagList with a random relative position, and is shown by reusing one of those rows. Dragging a
 * tag writes its new position back into its TagListModel as fractions of the screen width and of a
 * 240dp height. Tapping a thumbnail in the horizontal strip only swaps the large preview.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PSXPhotoListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.model.TagListModel;
import com.cm.photocomb.utils.DimenUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.SerializableMap;

import eldetor.model.XPhoto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 给相册中的图片打标签
 * 
 */
public class PSEditPhotoTagActivity extends BaseFragmentActivity implements
		PSXPhotoListAdapter.OnPhotoListSelectPhotoListener {
	
	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;// 状态切换
	@ViewInject(R.id.txt_title)
	private TextView txt_title;// 标题
	@ViewInject(R.id.txt_back)
	private TextView txt_back;// 返回
	@ViewInject(R.id.txt_right)
	private TextView txt_right;// 右按钮
	@ViewInject(R.id.recyclerview_photos)
	private RecyclerView recyclerview_photos;
	@ViewInject(R.id.layout_photo_big)
	private RelativeLayout layout_photo_big;
	@ViewInject(R.id.img_big)
	private ImageView img_big;
	@ViewInject(R.id.txt_delete)
	private TextView txt_delete;
	@ViewInject(R.id.txt_tag_txt)
	private TextView txt_tag_txt;// 文字标签
	@ViewInject(R.id.txt_tag_voice)
	private TextView txt_tag_voice;// 语音标签
	@ViewInject(R.id.txt_tag_address)
	private TextView txt_tag_address;// 地址标签
	/**
	 * Source for tag positions; it must be created before createTagView, because that loop calls
	 * setRandomDistance, which reads it.
	 */
	private Random mRan;
	
	/**
	 * Filled from the values of selectMap, so its order follows the HashMap's iteration order
	 * rather than the order the photos were picked; the large preview starts on its first element.
	 */
	private List<XPhoto> mSrcPhotoList = new ArrayList<XPhoto>();// 从上个界面传过来的数据
	/**
	 * Keyed by file path, as PSPhotoListActivity builds it; initData replaces the whole map.
	 */
	private HashMap<String, XPhoto> selectMap = new HashMap<String, XPhoto>();
	private PSXPhotoListAdapter mPhotoListAdapter;

	/**
	 * Tags in the order they were added; its size also picks which prebuilt row showTag reuses,
	 * and onActivityResult caps it at PHOTO_TAG_COUNT_MAX.
	 */
	private List<TagListModel> mTagList = new ArrayList<TagListModel>();// 一个界面的图片标签集合
	
	/**
	 * Gets mTagList at most once and goes to PSPublishPhotoActivity as the tag extra.
	 */
	List<List<TagListModel>> tagLists = new ArrayList<List<TagListModel>>();//多个界面的图片标签集合

	/**
	 * Type codes stored in TagListModel and switched on in showTag to pick the icon and label.
	 */
	private static final int PHOTO_TAG_TYPE_TEXT = 0;// 文本标签类型
	private static final int PHOTO_TAG_TYPE_VOICE = 1;// 语音标签类型
	private static final int PHOTO_TAG_TYPE_ADDRESS = 2;// 地址标签类型
	/**
	 * Caps the tags per photo set and also sets how many reusable tag rows createTagView adds.
	 */
	private static final int PHOTO_TAG_COUNT_MAX = 5;// 单个文件提交最大标签数
	private static final int PHOTO_TAG_COUNT_MAX_TXT = 3;// 单个文件提交最大文本标签数
	private static final int PHOTO_TAG_COUNT_MAX_VOICE = 1;// 单个文件提交最大语音标签数
	private static final int PHOTO_TAG_COUNT_MAX_ADDRESS = 1;// 单个文件提交最大地址标签数

	@Override
	protected int getCotentView() {
		return R.layout.activity_ps_edit_photo_tag;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		mRan = new Random();
		txt_back.setVisibility(View.VISIBLE);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("下一步");
		txt_title.setText("编辑图片");
		txt_title.setVisibility(View.VISIBLE);

		createTagView();//根据最大标签数设置并添加标签布局--用以复用
		
		// Horizontal thumbnail strip; its adapter is attached later, in initData.
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		recyclerview_photos.setLayoutManager(layoutManager);
		multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
	}

	/**
	 * Appends PHOTO_TAG_COUNT_MAX hidden rows to layout_photo_big, each a horizontal LinearLayout
	 * whose child 0 is the icon and child 1 the label; showTag relies on that child order. Margins
	 * start at 0, and showTag sets the real position when a row is used.
	 */
	private void createTagView() {
		for(int j=0;j<PHOTO_TAG_COUNT_MAX;j++){
			LinearLayout layoutTag = new LinearLayout(context);
			ImageView imgTag = new ImageView(context);
			TextView txtTag = new TextView(context);
			RelativeLayout.LayoutParams layoutTagParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			setRandomDistance();
			layoutTagParams.leftMargin = 0;
			layoutTagParams.topMargin = 0;
			layoutTag.setGravity(Gravity.CENTER);
			layoutTag.setOrientation(LinearLayout.HORIZONTAL);
			layoutTag.setLayoutParams(layoutTagParams);
			
			
			LinearLayout.LayoutParams imgTagParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			imgTag.setImageResource(R.drawable.icon_photo_square_tag_voice);
			imgTag.setLayoutParams(imgTagParams);
			
			// Fixed 22dp label height; the width wraps the text.
			LinearLayout.LayoutParams txtTagParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					DimenUtils.dp2px(context, 22));
			txtTagParams.leftMargin = DimenUtils.dp2px(context, 1);
			txtTag.setBackgroundResource(R.drawable.icon_photo_square_tag_base);
			txtTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			txtTag.setPadding(DimenUtils.dp2px(context, 10), DimenUtils.dp2px(context, 0),
					DimenUtils.dp2px(context, 5), DimenUtils.dp2px(context, 0));
			txtTag.setGravity(Gravity.CENTER);
			txtTag.setTextColor(Color.WHITE);
			// Placeholder text; showTag overwrites it for the row it shows.
			txtTag.setText("标签"+j);
			txtTag.setLayoutParams(txtTagParams);
			
			layoutTag.addView(imgTag);
			layoutTag.addView(txtTag);
			// Rows stay hidden until showTag makes one visible.
			layoutTag.setVisibility(View.GONE);
			layout_photo_big.addView(layoutTag);
		}
	}

	@Override
	protected void initData() {
		// Requires the SerializableMap that PSPhotoListActivity puts under IntentCom.Intent_photo;
		// without the extras bundle or that entry the next lines throw.
		Bundle bundle = getIntent().getExtras();
		SerializableMap serializableMap = (SerializableMap) bundle.get(IntentCom.Intent_photo);
		selectMap = (HashMap<String, XPhoto>) serializableMap.getMap();
		Collection<XPhoto> values = selectMap.values();
		mSrcPhotoList.addAll(values);
		LogUtils.d("PhotoSquare", ""+mSrcPhotoList);
		mPhotoListAdapter = new PSXPhotoListAdapter(context, mSrcPhotoList);
		mPhotoListAdapter.setOnPhotoListSelectPhotoListener(this);
		// Needs at least one photo; PSPhotoListActivity only starts this screen with a non-empty
		// selection.
		WorkApp.finalBitmap.displayPsBigPhoto(img_big, mSrcPhotoList.get(0).getFile_path());
		recyclerview_photos.setAdapter(mPhotoListAdapter);
	}
	
	/**
	 * Relative tag position written by setRandomDistance and read right after it, when a
	 * TagListModel is built.
	 */
	private double leftDistance;
	private double topDistance;
	
	/**
	 * Draws each coordinate in [0, 1) and lowers values above 0.6 by 0.4, so both end up in [0,
	 * 0.6]. For example, 0.85 becomes 0.45 while 0.3 stays 0.3, which makes values in (0.2, 0.6]
	 * twice as likely as values in [0, 0.2].
	 */
	public void setRandomDistance(){
		leftDistance = mRan.nextDouble();
		topDistance = mRan.nextDouble();
		if(leftDistance > 0.6){
			leftDistance = leftDistance - 0.4;
		}
		if(topDistance > 0.6){
			topDistance = topDistance - 0.4;
		}
	}

	@Event(value = { R.id.txt_tag_txt, R.id.txt_tag_voice, R.id.txt_tag_address, R.id.txt_right, R.id.txt_back,
			R.id.txt_delete })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_delete:
			MethodUtils.showToast(context.getApplicationContext(), "删除图片以及该图片的标签");
			break;
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_right:
			// 数据校验 至少输入一个标签
			if (mTagList == null || mTagList.size() == 0) {
				MethodUtils.showToast(context.getApplicationContext(), "请至少添加一个标签");
				break;
			}
			if(mTagList != null && !tagLists.contains(mTagList)){
				// The current tag list is added only once, so going back and pressing Next again
				// does not give tagLists a second entry for the same list.
				tagLists.add(mTagList);
			}
			// Both extras are ArrayLists, so the Serializable casts hold; tagLists is a list of
			// lists, one entry per mTagList added.
			Intent intent = new Intent(context, PSPublishPhotoActivity.class);
			intent.putExtra(IntentCom.Intent_photo_tag, (Serializable) tagLists);
			intent.putExtra(IntentCom.Intent_photo, (Serializable) mSrcPhotoList);
			startActivity(intent);
			break;
		case R.id.txt_tag_txt:
			// Request codes 0, 1 and 2 select the matching branch in onActivityResult.
			Intent intentTxt = new Intent(context, AddTextTagActivity.class);
			startActivityForResult(intentTxt, 0);
			break;
		case R.id.txt_tag_voice:
			Intent intentVoice = new Intent(context, AddVoiceTagActivity.class);
			startActivityForResult(intentVoice, 1);
			break;
		case R.id.txt_tag_address:
			MethodUtils.showToast(context.getApplicationContext(), "跳转添加地址标签界面");
			Intent intentAddress = new Intent(context, AddAddressTagActivity.class);
			startActivityForResult(intentAddress, 2);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnPhotoListSelectPhoto(String selectPhotoUrl) {
		// Only the preview changes; tags already placed keep their positions and stay in mTagList.
		WorkApp.finalBitmap.displayPsBigPhoto(img_big, selectPhotoUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With five tags already stored, any successful result is refused before the request code
		// is read, and the method returns without calling super.
		if(data != null && RESULT_OK == resultCode && mTagList.size() >= PHOTO_TAG_COUNT_MAX){
			MethodUtils.showToast(context.getApplicationContext(), "最多添加" + PHOTO_TAG_COUNT_MAX + "个标签");
			return;
		}
		// A screen that returns no data is ignored, and inside each branch a non-OK result adds
		// nothing.
		if(data != null){
			switch (requestCode) {
			case 0:
				if(RESULT_OK == resultCode){
					// This key must match the one AddTextTagActivity puts in its result.
					String txtContent = data.getStringExtra("ps_txt_tag");
					setRandomDistance();
					TagListModel tagListModel = new TagListModel(PHOTO_TAG_TYPE_TEXT, leftDistance, topDistance,txtContent);
					mTagList.add(tagListModel);
					LogUtils.d("PhotoSquare", mTagList.toString());
					showTag(tagListModel);
					MethodUtils.showToast(context.getApplicationContext(), "添加文本标签成功");
				}
				break;
			case 1:
				String voicePath = "";
				if(RESULT_OK == resultCode){
					voicePath = data.getStringExtra("ps_voice_tag");
					String voiceBase64 = "";
					try {
						// The voice file is stored in the tag as Base64 text; if encoding throws,
						// the tag is still added with empty content.
						voiceBase64 = MethodUtils.encodeBase64File(voicePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setRandomDistance();
					TagListModel tagListModel = new TagListModel(PHOTO_TAG_TYPE_VOICE, leftDistance, topDistance,voiceBase64);
					mTagList.add(tagListModel);
					showTag(tagListModel);
					MethodUtils.showToast(context.getApplicationContext(), "添加语音标签成功");
				}
				break;
			case 2:
				String address = "";
				if(RESULT_OK == resultCode){
					address = data.getStringExtra("ps_tag_address");
					setRandomDistance();
					// Address results are saved with the address type, so showTag shows them with the
					// address icon.
					TagListModel tagListModel = new TagListModel(PHOTO_TAG_TYPE_ADDRESS, leftDistance, topDistance,address);
					mTagList.add(tagListModel);
					LogUtils.d("PhotoSquare", mTagList.toString());
					showTag(tagListModel);
					MethodUtils.showToast(context.getApplicationContext(), "添加地址标签成功");
				}
				break;

			default:
				break;
			}
			// super is reached only for results that carry data and were not refused by the tag
			// cap.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public JSONObject addTag(int type, int leftDistance, int topDistance, String content) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("type", type);
			obj.put("leftDistance", leftDistance);
			obj.put("topDistance", topDistance);
			obj.put("content", content);

		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	/**
	 * 添加标签
	 * 
	 * @param tagListModel
	 */
	public void showTag(final TagListModel tagListModel) {
		int type = tagListModel.getType();
		// Stored positions are fractions: left is scaled by the screen width and top by a 240dp
		// height. For example, 0.45 on a 1080px screen gives a 486px left margin, and 0.3 of 240dp
		// at 3x density (720px) gives 216px.
		final int leftMargin = (int) (tagListModel.getLeftdistance() * WorkApp.mScreenWidth);
		final int topMargin = (int) (tagListModel.getTopdistance() * DimenUtils.dp2px(context, 240));
		String content = tagListModel.getContent();
		//根据标签数量选择取出标签组件
		final LinearLayout layoutTag = (LinearLayout) layout_photo_big.getChildAt(mTagList.size());
		layoutTag.setVisibility(View.VISIBLE);
		ImageView imgTag = (ImageView) layoutTag.getChildAt(0);
		TextView txtTag = (TextView) layoutTag.getChildAt(1);
		// These params are final so the touch listener below changes this same object on every
		// drag step.
		final RelativeLayout.LayoutParams layoutTagParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutTagParams.leftMargin = leftMargin;
		layoutTagParams.topMargin = topMargin;
		layoutTag.setLayoutParams(layoutTagParams);
		
		layoutTag.setOnTouchListener(new View.OnTouchListener() {
			private int mDownX;
			private int mDownY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Coordinates are relative to the tag view itself, so the down point is where
					// the finger sits inside the tag.
					mDownX = (int) event.getX();
					mDownY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = event.getX();
					float moveY = event.getY();
					// 让控件跟随手指移动
					float diffX = moveX - mDownX;
					float diffY = moveY - mDownY;

					// Because the view moves with its margins, getX/getY stay near the down point,
					// and each move adds only the offset since the last layout; the compound
					// assignment truncates the float to int.
					layoutTagParams.leftMargin += diffX;
					layoutTagParams.topMargin += diffY;
					layoutTag.setLayoutParams(layoutTagParams);
					break;
				case MotionEvent.ACTION_UP:
					// 记录标签相对位置
					double leftDistance = (double)layoutTagParams.leftMargin/WorkApp.mScreenWidth;
					double topDistance = (double)layoutTagParams.topMargin/DimenUtils.dp2px(context, 240);
					tagListModel.setLeftdistance(leftDistance);
					tagListModel.setTopdistance(topDistance);
					LogUtils.d("MotionEvent", leftDistance+"--up"+topDistance);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				default:
					break;
				}
				// Consuming every event keeps the whole drag gesture on this view.
				return true;
			}
		});

		// A type outside the three codes keeps the icon and placeholder text set in createTagView.
		switch (type) {
		case PHOTO_TAG_TYPE_TEXT:
			imgTag.setImageResource(R.drawable.icon_photo_square_tag_text);
			txtTag.setText(content + "");
			break;
		case PHOTO_TAG_TYPE_ADDRESS:
			imgTag.setImageResource(R.drawable.icon_photo_square_tag_address);
			txtTag.setText(content + "");
			break;
		case PHOTO_TAG_TYPE_VOICE:
			imgTag.setImageResource(R.drawable.icon_photo_square_tag_voice);
			// Voice tags show the current user's nickname instead of their Base64 content.
			txtTag.setText((WorkApp.getUserMe().getNickName() + "的语音"));
			break;
		}
	}
}
