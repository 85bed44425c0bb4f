/*
 * Reads the device's external video library through MediaStore and turns each row into a
 * VideoBean. getList runs the query newest-first by date taken. getVideoListGroupByDate builds on
 * getList by bucketing the beans under their formatted time string, and getVideoCount runs the
 * same query again only to count rows. getVideoThumbnail does not use the query: it pulls a frame
 * from a file path, shrinks it toward one third of the screen width by 105 dp, and merges the
 * small play icon onto it. Every method works through the Context given to the constructor, and
 * each logs or prints its own failures and returns a fallback value.
 */
package com.cm.photocomb.provider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.bean.VideoBean;
import com.cm.photocomb.utils.LogUtils;
import com.cm.photocomb.utils.MethodUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 视频获取类
 *
 */
public class VideoProvider implements AbstructProvider {
    /**
     * Must be non-null for getVideoThumbnail, which uses it without a check; the two query methods
     * return null or 0 when it is null.
     */
    private Context context;

    public VideoProvider(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public List<VideoBean> getList() {
        Cursor cursor = null;
        List<VideoBean> mlist = null;
        try {
            // A null projection fetches every column, and sorting DATE_TAKEN descending puts the
            // newest videos first, which is the order the grouping method keeps.
            cursor = context != null ? context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Video.Media.DATE_TAKEN + " desc")
                    : null;
            // A null cursor, from a missing context or a failed query, leaves mlist null, so the
            // caller gets null; a query with zero rows gives an empty list.
            if (cursor != null) {
                mlist = new ArrayList<VideoBean>();
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
                    // and the catch then lets the method return the beans built before the failing
                    // row.
                    int id = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String videoName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String albumName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    String artistName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String displayName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mimeType = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String path = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long creatTime = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                    // This string is the key getVideoListGroupByDate groups on, so videos whose
                    // creatTime formats the same end up in one group.
                    String formatTime = MethodUtils.formatTime(creatTime);

                    VideoBean model = new VideoBean(id, videoName, albumName,
                            artistName, displayName, mimeType, path, size,
                            duration, creatTime,formatTime);

                    mlist.add(model);
                }
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            // Closing in finally releases the cursor on every path, including the exit through the
            // catch.
            if (cursor != null)
                cursor.close();
            cursor = null;
        }

        return mlist;
    }

    public int getVideoCount() {
        Cursor cursor = null;
        try {
            cursor = context != null ? context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Video.Media.DATE_TAKEN + " desc")
                    : null;
            // moveToFirst is false for an empty result, so no rows, a null cursor and a thrown
            // exception all fall through to 0.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            cursor = null;
        }
        return 0;
    }


    /**
     * 按时间对视频进行分组
     */
    public List<List<VideoBean>> getVideoListGroupByDate() {
        try {
            List<List<VideoBean>> videoListList = new ArrayList<List<VideoBean>>();
            List<VideoBean> videoList = getList();
            // LinkedHashMap keeps keys in first-seen order, so with getList newest-first the
            // groups come out newest-first. For example, formatted times A, A, B, A for v1..v4
            // yield [[v1, v2, v4], [v3]].
            LinkedHashMap<String, List<VideoBean>> _Map = new LinkedHashMap<String, List<VideoBean>>();
            // If getList returned null, this loop throws NullPointerException, and the catch turns
            // it into a null result.
            for (VideoBean video : videoList) {
                if (_Map.containsKey(video.getFormatTime())) {
                    List<VideoBean> tempVideoList = _Map.get(video.getFormatTime());
                    tempVideoList.add(video);
                } else {
                    List<VideoBean> tempVideoList = new ArrayList<VideoBean>();
                    tempVideoList.add(video);
                    _Map.put(video.getFormatTime(), tempVideoList);
                }
            }
            videoListList.addAll(_Map.values());
            return videoListList;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * 创建视频缩略图
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // With no time argument the retriever picks the frame. A null frame makes getWidth
            // throw NullPointerException, which is caught below, and the method then returns null.
            bitmap = retriever.getFrameAtTime();

            int orgWidth = bitmap.getWidth();
            int orgHeight = bitmap.getHeight();
            // outWidth and outHeight are filled in by hand to describe the frame's size to
            // calculateInSampleSize, which gets a target of one third of the screen width by 105
            // dp.
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.outWidth = orgWidth;
            newOpts.outHeight = orgHeight;
            int scale = MethodUtils.calculateInSampleSize(newOpts, WorkApp.mScreenWidth / 3, MethodUtils.formatDipToPx(context, 105));


            // Both sides are divided by the same factor, which keeps the aspect ratio; for
            // example, a 1920x1080 frame with scale 4 becomes 480x270.
            int newWidth = orgWidth / scale;
            int newHeight = orgHeight / scale;
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

            Bitmap b_play = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video_play_small);
            // Each step reassigns bitmap, so if a later step fails, the caller gets the last
            // bitmap that was built.
            bitmap = MethodUtils.mergeBitmap(bitmap, b_play);


        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // release runs in finally so the retriever is freed on success and on failure; the
                // IOException catch is there because release can declare that exception.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


}
