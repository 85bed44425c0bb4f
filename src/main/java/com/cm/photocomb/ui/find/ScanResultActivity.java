/*
 * Displays a scan result web page and lets the user share it or save pages' downloads to the
 * gallery. initView parses the JSON intent extra into a ScanResultModel, shows the share icon only
 * when that model has a share URL, and loads the model's result URL into the WebView. Downloads
 * started inside the page reach MyWebViewDownLoadListener, which starts a DownloaderTask. That
 * task fetches the file over HTTP into DCIM on external storage, records the path in Database and
 * asks the media scanner to index it, while the MultiStateView shows loading. sharePic builds its
 * link from the page currently shown, falling back to the model's share URL.
 */
package com.cm.photocomb.ui.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseFragmentActivity;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.model.ScanResultModel;
import com.cm.photocomb.model.ShareModel;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.ShareSdkUtils;
import com.cm.photocomb.view.MultiStateView;
import com.cm.photocomb.view.MultiStateView.ViewState;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ScanResultActivity extends BaseFragmentActivity {
    protected static final String TAG = "ScanResultActivity";

    @ViewInject(R.id.img_right)
    private ImageView img_right;

    @ViewInject(R.id.img_right2)
    private ImageView img_right2;

    @ViewInject(R.id.txt_back)
    private TextView txt_back;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;

    private int isShow = 2;

    private String path;

    private String shareUrl;

    private ScanResultModel scanResultModel;

    @Override
    protected void initString() {

    }

    @Override
    protected int getCotentView() {
        return R.layout.activity_scan_result;
    }

    @Override
    protected void initView() {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("我的颜值");
        txt_back.setVisibility(View.VISIBLE);
        img_right2.setImageResource(R.drawable.share);
        img_right.setImageResource(R.drawable.icon_scan);
        img_right.setVisibility(View.VISIBLE);
        // The caller must put a JSON-encoded ScanResultModel under IntentCom.Intent_data; every
        // later step reads fields of the parsed model.
        String data = getIntent().getStringExtra(IntentCom.Intent_data);
        LogUtils.d(TAG, "" + data);
        Gson gson = new Gson();
        scanResultModel = gson.fromJson(data, ScanResultModel.class);
        shareUrl = scanResultModel.getShareUrl();
        // Only the icon's visibility depends on the model's share URL; sharePic starts from the
        // WebView's current URL instead.
        if (shareUrl != null && !TextUtils.isEmpty(shareUrl)) {
            img_right2.setVisibility(View.VISIBLE);
        } else {
            img_right2.setVisibility(View.GONE);
        }
        getHttpData();
    }

    private void getHttpData() {
        WebSettings ws = webView.getSettings();
        ws.setDomStorageEnabled(true);// support storage
        // enable WebView to save cache
        ws.setAppCacheEnabled(true);
        // set cache memory
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        // Without this listener a download link in the page would do nothing; with it, each
        // download becomes a DownloaderTask.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(scanResultModel.getResultUrl());
        webView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Event(value = { R.id.txt_back, R.id.img_right, R.id.img_right2 })
    private void onNewClick(View view) {
        switch (view.getId()) {
        case R.id.txt_back:
            finish();
            break;
        // Finishing after starting the scan screen keeps this old result off the back stack, so a
        // new scan replaces it.
        case R.id.img_right:
            startActivity(new Intent(context, ScanFaceAtivity.class));
            finish();
            break;
        case R.id.img_right2:
            sharePic();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back steps through pages opened inside the WebView first, and only closes the activity
        // when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Each overridden callback, including the error one, sets CONTENT, so page loads never leave
     * the state view in loading or error; the loading state comes only from DownloaderTask.
     */
    class MyWebViewClient extends WebViewClient {

        public boolean shouldOverviewUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        };

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            multiStateView.setViewState(ViewState.CONTENT);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            multiStateView.setViewState(ViewState.CONTENT);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            multiStateView.setViewState(ViewState.CONTENT);
        }
    }

    class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Without mounted external storage nothing is downloaded and only a toast is shown.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                MethodUtils.showToast(context.getApplicationContext(), "需要SD卡");
            } else {
                // An AsyncTask instance can run once, so every download gets a new one.
                DownloaderTask task = new DownloaderTask();
                task.execute(url);
            }
        }
    }

    /**
     * Returns the saved file name on success or when that file already exists, and null on a
     * non-200 status or any exception; onPostExecute picks its toast from that.
     */
    class DownloaderTask extends AsyncTask<String, Void, String> {
        public DownloaderTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            String URL = params[0];
            // The name is the current time in milliseconds plus ".jpg", e.g. 1000 gives
            // "1000.jpg". Digits and a dot hold no percent or plus signs, so decoding leaves it
            // unchanged.
            String name = System.currentTimeMillis() + ".jpg";
            String fileName = URLDecoder.decode(name);
            LogUtils.d(TAG, "fileName=" + fileName);
            // Files go straight into the DCIM folder of external storage, e.g.
            // ".../DCIM/1000.jpg".
            String SDPATH = Environment.getExternalStorageDirectory() + "/DCIM/";
            File file = new File(SDPATH);
            File File = new File(file, fileName);
            // An existing file is not downloaded again, and its name is still returned, so the
            // user sees the saved message.
            if (File.exists()) {
                LogUtils.d(TAG, "The file has already exists.");
            } else {
                try {
                    // 下载图片
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(URL);
                    HttpResponse response = client.execute(get);
                    // Only HTTP 200 is written; any other status leads to null and the
                    // connection-error toast.
                    if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                        HttpEntity entity = response.getEntity();
                        InputStream input = entity.getContent();
                        // writeToSDCard logs write errors and does not throw them. A failed write
                        // leaves no file, so the database update and media scan are skipped.
                        writeToSDCard(File.getAbsolutePath(), input);
                        if (!File.exists()) {
                            throw new IOException("File was not written.");
                        }
                        // The saved path is passed to the app database with status 0 before the
                        // gallery is told about it.
                        Database.getInstance(context).updateStatus(0, File.getAbsolutePath());
                        SystemClock.sleep(200);
                        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system to index this one file so
                        // it appears in the gallery.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(File.getAbsolutePath()));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        input.close();
                    } else {
                        fileName = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fileName = null;
                }
                return fileName;
            }
            return fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, covering the page with the loading view
            // until onPostExecute restores CONTENT.
            multiStateView.setViewState(ViewState.LOADING);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            multiStateView.setViewState(ViewState.CONTENT);
            // The path is rebuilt from the returned name only to log it.
            if (result == null) {
                MethodUtils.showToast(context.getApplicationContext(), "连接错误！请稍后再试！");
            } else {
                MethodUtils.showToast(context.getApplicationContext(), "已保存到相机相册");
                String SDPATH = Environment.getExternalStorageDirectory() + "/DCIM/";
                File file = new File(SDPATH);
                File File = new File(file, result);
                LogUtils.d(TAG, "Path=" + File.getAbsolutePath());
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Copies the stream to the given path; on a write error it logs and deletes the partial file
     * instead of throwing. It does not close the input stream, which the caller closes.
     */
    public void writeToSDCard(String fileName, InputStream input) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] b = new byte[2048];
                int j = 0;
                // read returns -1 at the end of the stream, so a 5000-byte body is written as
                // chunks of 2048, 2048 and 904 bytes.
                while ((j = input.read(b)) != -1) {
                    fos.write(b, 0, j);
                }
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                LogUtils.e(e.toString());
                file.delete();
            } catch (IOException e) {
                LogUtils.e(e.toString());
                file.delete();
            }
        } else {
            LogUtils.d(TAG, "NO SDCard.");
        }
    }

    /**
     * The share link starts from the page now shown in the WebView, not the model.
     */
    private void sharePic() {
        ShareModel shareBean = new ShareModel();
        shareBean.setText("颜值大挑战，赶紧来看我吧");
        shareUrl=webView.getUrl();
        LogUtils.d(TAG, "start--"+shareUrl);
        // A result page keeps its own URL with "&share=1" appended, e.g. ".../scanFaceResult?id=5"
        // becomes ".../scanFaceResult?id=5&share=1".
        if (shareUrl.contains("scanFaceResult")) {
            shareUrl += "&share=1";
        }
        // Order matters: a URL with neither marker and no "id=" also falls through to the model's
        // share URL with "&share=1".
        if (shareUrl.contains("scanLook")) {
            shareUrl = scanResultModel.getShareUrl() + "&share=1";
        }
        if (!shareUrl.contains("id=")) {
            shareUrl = scanResultModel.getShareUrl() + "&share=1";
        }
        LogUtils.d(TAG, shareUrl);
        shareBean.setUrl(shareUrl);
        shareBean.setSiteUrl(shareUrl);
        shareBean.setImageUrl(HttpConfig.SHARE_ICON);
        shareBean.setTitleUrl(shareUrl);
        shareBean.setTitle("最in的颜值PK大战，不服来战！！！");
        ShareSdkUtils.share(context, shareBean, new OnekeyShare() {

            // updateShareInfo runs for every platform, but the success toast appears only for the
            // platform named "SinaWeibo". It is posted with runOnUiThread so the toast is shown on
            // the UI thread whatever thread delivers the callback.
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ShareSdkUtils.updateShareInfo(platform);
                if (platform.getDb().getPlatformNname().equals("SinaWeibo")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MethodUtils.showToast(context.getApplicationContext(), "分享成功");
                        }
                    });
                }
                super.onComplete(platform, i, hashMap);
            }
        });
    }

}
