/*
 * Shows a photo's properties as a vertical RecyclerView list of strings, each made of a label, the
 * divider marker and a value. The values come from the file path passed in the INTENT_PHOTO_URL
 * extra and from the file's EXIF tags. initString prepares the title and labels, initView shows
 * the image in the background and creates the empty list and adapter, and initData fills the list
 * synchronously. The code therefore depends on initString running before initView and initView
 * before initData. When the EXIF data holds GPS coordinates, gpsToAddress converts them, sends a
 * request through xUtils and, once the request finishes, appends an address entry and refreshes
 * the adapter.
 */
package com.cm.photocomb.ui.album;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.Entity.GPSAddressEntity;
import com.cm.photocomb.Entity.Point;
import com.cm.photocomb.R;
import com.cm.photocomb.adapter.PhotoInfoListAdapter;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.utils.CoordinateConversionUtils;
import com.cm.photocomb.utils.FileUtils;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 照片属性详情
 */
public class PhotoInfoActivity extends BaseFragmentActivity {

    /**
     * Marker that joins each label to its value within one list entry. It is public, so other code
     * can split entries on it.
     */
    public final static String divider = "::::divider::::";
    private static final String TAG = PhotoInfoActivity.class.getSimpleName();
    private String mImgPath;
    private String title;
    private String str_txt_back;

    @ViewInject(R.id.recyclerview_info)
    private RecyclerView recyclerview_info;

    @ViewInject(R.id.img_bg)
    private ImageView img_bg;

    @ViewInject(R.id.img_blur_bg)
    private ImageView img_blur_bg;

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;


    private List<String> photoInfoList;

    private PhotoInfoListAdapter photoInfoListAdapter;

    private GPSAddressEntity addressEntity;
    private String strFileName;
    private String strDateTime;
    private String strAddress;
    private String strExposureTime;
    private String strAperture;
    private String strFocalLength;
    private String strWhiteBalance;
    private String strWhiteBalanceAuto;
    private String strWhiteBalanceSelf;
    private String strImgSize;
    private String strFileSize;

    @Override
    protected int getCotentView() {
        return R.layout.activity_photo_info;
    }

    @Override
    protected void initView() {
        txt_back.setVisibility(View.VISIBLE);

        txt_title.setVisibility(View.VISIBLE);
        // Uses the title loaded in initString, so that method has to have run first.
        txt_title.setText(title);
        mImgPath = getIntent().getStringExtra(IntentCom.INTENT_PHOTO_URL);
        // Loads the photo from its path into the background image view through the shared
        // WorkApp.finalBitmap loader.
        WorkApp.finalBitmap.display(img_blur_bg, mImgPath);

        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerview_info.setLayoutManager(layoutManager);

        // This list is shared with the adapter and with the asynchronous address callback, which
        // appends to it later.
        photoInfoList = new ArrayList<>();
        photoInfoListAdapter = new PhotoInfoListAdapter(context, photoInfoList);
        recyclerview_info.setAdapter(photoInfoListAdapter);

    }

    @Override
    protected void initString() {
        title = getString(R.string.PhotoInfoActivity_title);
        str_txt_back = getString(R.string.txt_back);

        strExposureTime = "曝光时间";
        strAperture = "光圈";
        strFocalLength = "焦距";
        strWhiteBalance = "白平衡";
        strWhiteBalanceAuto = "自动";
        strWhiteBalanceSelf = "手动";
        strFileName = "照片名称";
        strImgSize = "像素大小";
        strFileSize = "文件大小";
        strDateTime = "拍照时间";
        strAddress = "拍照地址";

    }

    @Override
    protected void initData() {

        photoInfoList.addAll(getPhotoAttributeByPath(mImgPath));

    }

    /**
     * Builds the entries in a fixed order: name, pixel size, file size, capture time, exposure,
     * aperture, ISO, focal length and white balance. Each EXIF entry is added only when its tag is
     * present. If the ExifInterface constructor throws IOException, only the file-name entry is
     * returned. Any address is added later and asynchronously.
     */
    private ArrayList<String> getPhotoAttributeByPath(String pathUrl) {
        ArrayList<String> photoInfo = new ArrayList<>();
        try {
            String fileName = getFileName(pathUrl);
            photoInfo.add(strFileName + divider + fileName);

            ExifInterface exifInterface = new ExifInterface(pathUrl);
            String imgLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String imgWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            // Skips the size when either dimension is missing or "0". For example, a length of
            // 3000 and a width of 4000 gives "3000 × 4000", with the length first.
            if (imgLength != null && imgWidth != null && !imgLength.equals("0") && !imgWidth.equals("0")) {
                photoInfo.add(strImgSize + divider + imgLength + " × " + imgWidth);
            }
            // The size is formatted by FileUtils.getTrafficStr from File.length(), which is 0 when
            // the file does not exist.
            File file = new File(pathUrl);
            if (file != null)
                photoInfo.add(strFileSize + divider + FileUtils.getTrafficStr(file.length()));

            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTime != null) {
                try {
                    // EXIF stores the timestamp with colons between the date parts. It is
                    // re-formatted with dashes, and a value that cannot be parsed is left out
                    // after its stack trace is printed.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    Date date1 = df.parse(dateTime);
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateTime = df2.format(date1);
                    photoInfo.add(strDateTime + divider + dateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String exposure_time = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            if (exposure_time != null)
                photoInfo.add(strExposureTime + divider + exposure_time);
            String aperture = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            if (aperture != null)
                photoInfo.add(strAperture + divider + aperture);
            String iso = exifInterface.getAttribute(ExifInterface.TAG_ISO);
            if (iso != null)
                photoInfo.add("ISO" + divider + iso);
            String focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            if (focalLength != null) {
                // getAttributeDouble parses the stored rational value and falls back to 0. For
                // example, "50/1" becomes 50.0 and shows as "50.0mm".
                double focalLen = exifInterface.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0);
                photoInfo.add(strFocalLength + divider + focalLen + "mm");
            }
            String white_balance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            if (white_balance != null)
                photoInfo.add(strWhiteBalance + divider + (white_balance.equals("0") ? strWhiteBalanceAuto : strWhiteBalanceSelf));

            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            if (latitude != null && longitude != null) {
                float latLong[] = new float[2];
                // getLatLong fills the array as [latitude, longitude]. The address entry is added
                // later by the request callback, not here.
                exifInterface.getLatLong(latLong);
                gpsToAddress(latLong[0], latLong[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoInfo;
    }

    private void gpsToAddress(double lat, double lng) {

        Point point = new Point(lat, lng);
        // Passes the EXIF coordinates through CoordinateConversionUtils.wgs_gcj_encrypts before
        // they are used in the request.
        Point newPoint = CoordinateConversionUtils.wgs_gcj_encrypts(point.getLat(), point.getLng());
        LogUtils.d(TAG, newPoint.getLat() + "," + newPoint.getLng());
        // The request URL is HttpConfig.GOOGLE_MAP followed by "lat,lng" built from the converted
        // point.
        RequestParams params = new RequestParams(HttpConfig.GOOGLE_MAP + newPoint.getLat() + "," + newPoint.getLng());
        // Setting a cache max age lets a repeat lookup be answered from the xUtils cache through
        // onCache.
        params.setCacheMaxAge(1094004736L);
        x.http().get(params, new Callback.CacheCallback<String>() {
            // State for this one request, written by onCache, onSuccess and onError and read in
            // onFinished.
            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                // Returning true accepts the cached text, which is kept in result for onFinished.
                this.result = result;
                return true;
            }

            @Override
            public void onSuccess(String result) {
                // A fresh non-null response replaces any cached text.
                if (result != null) {
                    this.result = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Marks the request as failed, so onFinished skips parsing even if cached text was
                // stored earlier.
                hasError = true;
                LogUtils.e(ex.getMessage());
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The response is parsed only when there was no error and some text arrived. The
                // adapter is refreshed in every case.
                if (!hasError && result != null) {
                    Gson gson = new Gson();
                    addressEntity = gson.fromJson(result, GPSAddressEntity.class);
                    LogUtils.d(TAG, addressEntity + "-addressEntity LINE 324");
                    // Needs the response status "OK" and uses only the first result.
                    if (addressEntity != null && addressEntity.getStatus().equals("OK")) {
                        GPSAddressEntity.ResultsEntity resultsEntity = addressEntity.getResults().get(0);
                        String formatted_address = "";
                        List<GPSAddressEntity.ResultsEntity.AddressComponentsEntity> address_components
                                = resultsEntity.getAddress_components();

                        // Walks the components from last to first and skips any that have null
                        // types or are tagged postal_code or country. For example, [street, city,
                        // province, country] gives "province, city, street".
                        for (int i = address_components.size() - 1; i >= 0; i--) {
                            GPSAddressEntity.ResultsEntity.AddressComponentsEntity addressComponentsEntity = address_components.get(i);
                            List<String> types = addressComponentsEntity.getTypes();
                            if (types != null &&
                                    (!types.contains("postal_code")) &&
                                    (!types.contains("country"))) {
                                formatted_address += addressComponentsEntity.getLong_name();
                                if (i > 0) {
                                    formatted_address += ", ";
                                }
                            }
                        }

                        // Appended after all the synchronous entries, so the address is always the
                        // last row.
                        photoInfoList.add(strAddress + divider + formatted_address);
                        LogUtils.d(TAG, formatted_address + "--formatted_address");
                    } else {
                        LogUtils.d(TAG, " null addressEntity Line:331");
                    }
                }
                photoInfoListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取照片名称
     *
     * @param imgPath
     * @return
     */
    public String getFileName(String imgPath) {
        // Takes the last path segment and strips its final extension, so "/sdcard/DCIM/a.b.jpg"
        // gives "a.b". That segment must contain a dot, otherwise substring receives -1 and
        // throws.
        String[] fileNames = imgPath.split("/");
        String fileName = fileNames[fileNames.length - 1];
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * 将控件当前画面模糊后设为背景
     *
     * @param img_blur_bg
     */
    public void setBlurBackground(final ImageView img_blur_bg) {
        // Enables the view's drawing cache, blurs the captured bitmap with radius 25 and sets the
        // result as img_bg's background. It then hides the source view and turns the cache off
        // again. Any exception is only logged.
        try {
            LogUtils.d(TAG, img_blur_bg + "-img_blur_bg");
            img_blur_bg.setDrawingCacheEnabled(true);
            Bitmap srcBitmap = img_blur_bg.getDrawingCache();
            Bitmap blurBitmap = MethodUtils.blurBitmap(context, srcBitmap, 25f);
            Drawable drawble = MethodUtils.bitmapToDrawble(blurBitmap, context);
            img_blur_bg.setVisibility(View.GONE);

            img_bg.setBackgroundDrawable(drawble);
            img_blur_bg.setDrawingCacheEnabled(false);
            LogUtils.d(TAG, "success");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public void setBlurBackground(Bitmap srcBitmap) {
        try {
            // Blurs the given bitmap with the lighter radius of 5 and shows it in img_blur_bg. Any
            // exception is only logged.
            Bitmap blurBitmap = MethodUtils.blurBitmap(context, srcBitmap, 5f);
            img_blur_bg.setImageBitmap(blurBitmap);
            LogUtils.d(TAG, "success");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * The back text closes the screen.
     */
    @Event(R.id.txt_back)
    private void onNewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                finish();
                break;
            default:
                break;
        }
    }

}
