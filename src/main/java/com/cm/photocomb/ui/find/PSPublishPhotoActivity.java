/*
 * Lets the user publish the photos they picked, with a description. initData takes the photo list
 * and tag lists from the launching intent and shows the photos in a horizontal strip. Tapping the
 * right title button runs publishPhoto. It downsamples each photo to about screen size, turns it
 * into a string with MethodUtils.bitmaptoString and gives it the first tag list. It then wraps the
 * photos, the user code and the trimmed description in the base upload model and sends them as
 * Gson JSON. Every HTTP callback stops the progress dialog opened before the request; success
 * opens PhotoSquareActivity flagged for a refresh.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PSXPhotoListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.PhotoListModel;
import com.cm.photocomb.model.PublishPhotoModel;
import com.cm.photocomb.model.TagListModel;
import com.cm.photocomb.protocol.BaseUpProtocol;
import com.cm.photocomb.utils.AlertUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ProgressDialogUtil;
import com.google.gson.Gson;

import eldetor.model.XPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PSPublishPhotoActivity extends BaseFragmentActivity {

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.txt_right)
    private TextView txt_right;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.recyclerview_photos)
    private RecyclerView recyclerview_photos;

    @ViewInject(R.id.edit_description)
    private EditText edit_description;

    private List<XPhoto> mSrcPhotoList = new ArrayList<XPhoto>();

    private PSXPhotoListAdapter mPhotoListAdapter;

    private List<PhotoListModel> photoList = new ArrayList<PhotoListModel>();

    List<List<TagListModel>> tagLists = new ArrayList<List<TagListModel>>();

    @Override
    protected int getCotentView() {
        return R.layout.activity_ps_publish;
    }

    @Override
    protected void initString() {

    }

    @Override
    protected void initView() {
        txt_back.setVisibility(View.VISIBLE);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("发布");
        txt_title.setText("编辑照片");
        txt_title.setVisibility(View.VISIBLE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerview_photos.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        // This replaces the empty initial list with the intent extra, so whatever launches this
        // screen must supply it; getUpPhotoList reads element 0, so it must hold at least one
        // list.
        tagLists = (List<List<TagListModel>>) data.getSerializableExtra(IntentCom.Intent_photo_tag);
        mSrcPhotoList = (List<XPhoto>) data.getSerializableExtra(IntentCom.Intent_photo);
        // The adapter gets the same list that is later read at publish time, so what is shown is
        // what gets uploaded.
        mPhotoListAdapter = new PSXPhotoListAdapter(context, mSrcPhotoList);
        recyclerview_photos.setAdapter(mPhotoListAdapter);
    }


    @Event(value = {R.id.txt_back, R.id.txt_right})
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.txt_right:
                //提交到服务器
                publishPhoto();
                break;
        }
    }

    private void publishPhoto() {
        ProgressDialogUtil.startProgress(this, "正在提交");
        BaseUpProtocol<PublishPhotoModel> baseUpModel = HttpJsonData.getBaseUpModel();
        // Photos are decoded and encoded here, at the moment of publishing, not when the screen
        // opens; a photo that cannot be decoded becomes a null entry in this list.
        photoList = getUpPhotoList(mSrcPhotoList, tagLists);
        String description = edit_description.getText().toString().trim();
        PublishPhotoModel publishPhotoModel = new PublishPhotoModel();
        // The user code is turned into a string with String.valueOf, matching how the other
        // requests in this package send userCode.
        publishPhotoModel.setUserCode(String.valueOf(WorkApp.getUserMe().getUserCode()));
        publishPhotoModel.setDescription(String.valueOf(description));
        publishPhotoModel.setPhotoList(photoList);
        baseUpModel.data = publishPhotoModel;
        Gson gson = new Gson();
        String publishData = gson.toJson(baseUpModel);
        // Gives 60000 (60 * 1000), passed to HttpBus as the connection timeout for this upload of
        // base64-sized photo data.
        int connTimeOut = 60 * 1000;
        new HttpBus().startHttp(HttpConfig.URL_PS_PUBLISH, publishData, connTimeOut, new HttpBaseInter() {

            @Override
            public void onHttpBaseSuccess(int result, String resultDesc, String data) throws JSONException {
                ProgressDialogUtil.stopProgress();
                // PhotoSquareActivity reads INTENT_REFRESH_PS in onResume and stores new intents
                // in onNewIntent, so this flag makes it reload page 0 and scroll to the top.
                Intent intent = new Intent(context, PhotoSquareActivity.class);
                intent.putExtra(IntentCom.INTENT_REFRESH_PS, true);
                startActivity(intent);
            }

            @Override
            public void onHttpBaseFinished(int result, String resultDesc, String data) {
                // Shows the server's resultDesc to the user.
                AlertUtils.showToast(context, resultDesc);
                ProgressDialogUtil.stopProgress();
            }

            @Override
            public void onFailure(StateException e, String msg) {
                AlertUtils.showToast(context, msg);
                ProgressDialogUtil.stopProgress();
            }
        });
    }

    /**
     * Builds one entry per source photo, in the same order. Every photo gets tagLists.get(0), and
     * any later tag lists are ignored. An empty photo list gives an empty result.
     */
    public List<PhotoListModel> getUpPhotoList(List<XPhoto> srcPhotoList, List<List<TagListModel>> tagLists) {
        List<PhotoListModel> lists = new ArrayList<PhotoListModel>();

        for (int i = 0; i < srcPhotoList.size(); i++) {
            lists.add(getUpPhoto(srcPhotoList.get(i), tagLists.get(0)));
        }
        return lists;
    }

    /**
     * Uses a two-pass decode: the first pass reads only the image bounds, and the second decodes
     * with the sample size worked out from those bounds and the screen size. For example, if
     * calculateInSampleSize returns 2, a 4000x3000 photo decodes at 2000x1500.
     */
    public PhotoListModel getUpPhoto(XPhoto xPhoto, List<TagListModel> tagList) {
        PhotoListModel model = new PhotoListModel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
        BitmapFactory.decodeFile(xPhoto.getFile_path(), options);
        options.inSampleSize = MethodUtils.calculateInSampleSize(options, WorkApp.mScreenWidth, WorkApp.mScreenHeight);
        // 使用获取到的inSampleSize再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(xPhoto.getFile_path(), options);
        // decodeFile returns null for a missing or unreadable file; in that case the whole model
        // is replaced by null.
        if (bitmap != null) {
            String base64Photo = MethodUtils.bitmaptoString(bitmap);
            model.setImageSrc(base64Photo);
            // A null tag list is skipped, so the model's tag list is left at its default.
            if (tagList != null) {
                model.setTagList(tagList);
            }
            // The bitmap is recycled once its encoded string is stored, because only the string
            // goes into the upload.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();// 释放空间
            }
        } else {
            model = null;
        }
        return model;
    }
}
