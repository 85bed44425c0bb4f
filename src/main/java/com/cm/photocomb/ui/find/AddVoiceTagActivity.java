/*
 * Records a voice label while the user holds the record button and returns the recording's file
 * path to the caller. onTouch drives the flow. A press stamps the start time, starts the volume
 * animation and starts recording through the MediaRecordFunc singleton. A release stops both, and
 * the held time decides whether the file path is returned under "ps_voice_tag" with RESULT_OK.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.utils.MediaRecordFunc;
import com.cm.photocomb.utils.MethodUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddVoiceTagActivity extends BaseFragmentActivity implements View.OnTouchListener {

	@ViewInject(R.id.img_mic)
	private ImageView img_mic;
	@ViewInject(R.id.txt_back)
	private TextView txt_back;
	@ViewInject(R.id.img_mic_volume)
	private ImageView img_mic_volume;
	@ViewInject(R.id.img_record)
	private ImageView img_record;
	@ViewInject(R.id.txt_mic)
	private TextView txt_mic;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	/**
	 * Frame animation taken from the anim_volume drawable and kept so stopRecordAnimation can stop
	 * it; null until the first press.
	 */
	private AnimationDrawable mAnimDraw;
	/**
	 * Press and release times in milliseconds from System.currentTimeMillis; their difference is
	 * the hold time.
	 */
	private long mStartRecord;
	private long mEndRecord;

	@Override
	protected int getCotentView() {
		return R.layout.activity_add_voice_tag;
	}

	@Override
	protected void initView() {
		txt_back.setVisibility(View.VISIBLE);
		txt_title.setText("添加语音标签");
		txt_title.setVisibility(View.VISIBLE);
		img_record.setOnTouchListener(this);
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initData() {

	}

	private void startRecordAnimation() {
		img_mic_volume.setImageResource(R.drawable.anim_volume);
		// 通过ImageView对象拿到显示的AnimationDrawable
		mAnimDraw = (AnimationDrawable) img_mic_volume.getDrawable();
		mAnimDraw.start();
		txt_mic.setText("松开完成录音");
	}

	private void stopRecordAnimation() {
		if (mAnimDraw != null) {
			mAnimDraw.stop();
		}
		img_mic_volume.setImageResource(R.drawable.icon_photo_square_mic_volume3);
		txt_mic.setText("按住按钮开始录音");
	}

	@Event(value = { R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.img_record:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartRecord = System.currentTimeMillis();
				startRecordAnimation();
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
				mEndRecord = System.currentTimeMillis();
				stopRecordAnimation();
				// 录音的时间太短了
				if (mEndRecord - mStartRecord < 2000) {
					MethodUtils.showToast(context.getApplicationContext(), "录音时间太短");
					stopRecord();
				} else {
					stopRecord();
					// The returned path is read from the static MediaRecordFunc.AMR_FILE_PATH
					// field, not taken from the stop call.
					String amrFilePath = MediaRecordFunc.AMR_FILE_PATH;

					Intent retIntent = new Intent();
					retIntent.putExtra("ps_voice_tag", amrFilePath);
					setResult(RESULT_OK, retIntent);
					finish();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning true consumes the press, which lets this view keep receiving the ACTION_UP of
		// the same gesture.
		return true;
	}

	private void startRecord() {
		MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
		mRecord_2.startRecordAndFile();
	}

	private void stopRecord() {
		MediaRecordFunc mRecord_2 = MediaRecordFunc.getInstance();
		mRecord_2.stopRecordAndFile();
	}
}
