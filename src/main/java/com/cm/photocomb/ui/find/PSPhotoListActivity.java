/*
 * Shows every image from the local Database in a grid whose first cell opens the camera, and lets
 * the user pick up to nine photos, tracked by file path in selectMap. The adapter shares selectMap
 * and redraws after each toggle. A photo taken with the camera is saved to a timestamped DCIM
 * path, inserted right after the camera cell and selected. Next hands the selection, wrapped in a
 * SerializableMap, to PSEditPhotoTagActivity.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PSPhotoListItemAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.SerializableMap;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 弹出相册中选择照片列表
 * 
 */
@SuppressWarnings("deprecation")
public class PSPhotoListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.stateview)
	private MultiStateView multiStateView;// 状态切换
	@ViewInject(R.id.txt_title)
	private TextView txt_title;// 标题
	@ViewInject(R.id.txt_back)
	private TextView txt_back;// 返回
	@ViewInject(R.id.txt_right)
	private TextView txt_right;// 右按钮
	@ViewInject(R.id.grid)
	private GridView myGrid;// 本地图片列表
	@ViewInject(R.id.btn_confire)
	private Button btn_confire;
	/**
	 * Target file of the pending camera capture, read back in onActivityResult.
	 */
	private String IMAGE_DCIM = "";

	private PSPhotoListItemAdapter mAllPhotosAdapter;

	private List<XPhoto> mAllPhotos = new ArrayList<XPhoto>();
	/**
	 * Selected photos keyed by file path, so one path can be selected only once; the adapter reads
	 * the same map.
	 */
	private HashMap<String, XPhoto> selectMap = new HashMap<String, XPhoto>();

	private static final int SHARE_MAKE_PHOTO = 3001;

	@Override
	protected int getCotentView() {
		return R.layout.activity_remove_img;
	}

	@Override
	protected void initString() {

	}

	@Override
	protected void initView() {
		btn_confire.setVisibility(View.GONE);
		txt_back.setVisibility(View.VISIBLE);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("下一步");
		txt_title.setText("相机");
		txt_title.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		mAllPhotos = Database.getInstance(context).qureyAllPicForImg();
		// An empty XPhoto placeholder keeps index 0 for the camera cell that onItemClick handles.
		mAllPhotos.add(0, new XPhoto());
		mAllPhotosAdapter = new PSPhotoListItemAdapter(context, new PSPhotoListItemAdapter.SelectPerson() {
			@Override
			public void select(XPhoto xphoto) {
				// Tapping a selected photo deselects it; once nine are selected a new pick is
				// refused with a toast, and the grid is redrawn in both cases.
				if (selectMap.containsKey(xphoto.getFile_path())) {
					selectMap.remove(xphoto.getFile_path());
				} else {
					if (selectMap.size() >= 9) {
						MethodUtils.showToast(context.getApplicationContext(),"最多选择九张照片");
					} else {
						selectMap.put(xphoto.getFile_path(), xphoto);
					}
				}
				mAllPhotosAdapter.notifyDataSetChanged();
			}
		});
		myGrid.setAdapter(mAllPhotosAdapter);
		myGrid.setOnItemClickListener(this);
		// The adapter gets this same map instance, so later puts and removes show up after
		// notifyDataSetChanged.
		mAllPhotosAdapter.setSelectMap(selectMap);
		mAllPhotosAdapter.setDataList(mAllPhotos);
		multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
	}

	@Event(value = { R.id.txt_right, R.id.txt_back })
	private void onNewClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_right:
			// The edit screen opens on the first photo, so an empty selection never leaves this
			// screen.
			if (selectMap.size() == 0) {
				MethodUtils.showToast(context.getApplicationContext(), "请选择照片");
			} else {
				MethodUtils.showToast(context.getApplicationContext(), "跳转编辑图片");
				Intent intent = new Intent(context, PSEditPhotoTagActivity.class);
				SerializableMap myMap = new SerializableMap();
				myMap.setMap(selectMap);
				Bundle bundle = new Bundle();
				bundle.putSerializable(IntentCom.Intent_photo, myMap);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			// The camera is blocked at nine, so the automatic selection in onActivityResult can
			// raise the count to nine at most.
			if (selectMap.size() >= 9) {
				MethodUtils.showToast(context.getApplicationContext(), "最多选择九张照片");
				return;
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A millisecond timestamp names the file under DCIM on the SD path; IMAGE_DCIM
				// keeps the path for the result.
				IMAGE_DCIM = MethodUtils.getSDPath() + "/DCIM/" + System.currentTimeMillis() + ".jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + IMAGE_DCIM));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// 3001 equals SHARE_MAKE_PHOTO, the case handled in onActivityResult.
				startActivityForResult(intent, 3001);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {// 请求成功的情况下进入case，要不然就是请求失败了!
			switch (requestCode) {
			case SHARE_MAKE_PHOTO: {// 拍照的请求
				XPhoto xphoto = new XPhoto();
				xphoto.setFile_path(IMAGE_DCIM);
				xphoto.setThumb_path("");
				// The new photo is selected and placed at index 1, just after the camera
				// placeholder; its thumbnail path is empty.
				selectMap.put(xphoto.getFile_path(), xphoto);
				mAllPhotos.add(1, xphoto);
				mAllPhotosAdapter.notifyDataSetChanged();
				LogUtils.d("PSPhotoList", ""+xphoto.getFile_path());
				break;
			}
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
