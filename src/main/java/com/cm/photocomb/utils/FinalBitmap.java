/*
 * Builds one fixed set of xUtils ImageOptions presets and exposes one display method for each.
 * Each preset pairs a decode size, bitmap config, scale type and placeholder drawables with
 * effects such as circular or rounded cropping. A caller gets the shared instance from create,
 * then calls a display method with an ImageView and a URI. That method passes both, together with
 * its preset, to x.image().bind, so loading, caching and placeholder swapping happen inside
 * xUtils. The presets are built once in the private constructor, and every later bind reuses the
 * same option objects.
 */
package com.cm.photocomb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.cm.photocomb.R;
import com.cm.photocomb.base.WorkApp;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FinalBitmap {
    /**
     * Computed once, when the class is initialized, from the screen width WorkApp holds at that
     * moment. A later change to WorkApp.mScreenWidth does not update it. Float division followed
     * by truncation gives a third of the width: a 1080-pixel-wide screen gives 360.
     */
    private static final int WIDTH = (int) (WorkApp.mScreenWidth / 3f);
    /**
     * Uses the same formula as WIDTH, so index thumbnails are decoded as squares.
     */
    private static final int HEIGHT = (int) (WorkApp.mScreenWidth / 3f);
    /**
     * Shared instance, set by the first call to create and returned by every later call.
     */
    private static FinalBitmap mFinalBitmap;
    private ImageOptions imageOptions;
    private ImageOptions upStraggerImageOptions;
    private ImageOptions indexPhotoOptions;
    private ImageOptions showListIconOptions;
    private ImageOptions photoListItemOptions;

    /**
     * Unlike the other presets, these two are public, so callers can pass them to xUtils directly
     * as well as through displayCircle and displayUserHead.
     */
    public ImageOptions circleImageOptions;
    public ImageOptions userHeadImgOptions;
    private ImageOptions portraitImageOptions;
    private ImageOptions circlePortraitImageOptions;
    private ImageOptions rectImageOptions;
    private ImageOptions cornerOptions;
    private ImageOptions pSBigPhotoOptions;
    private ImageOptions mergerPersonBigPhotoOptions;
    private ImageOptions picOptions;
    private ImageOptions fullScreenOptions;
    private ImageOptions createNewIconOptions;

    /**
     * The context argument is used only for the size of circlePortraitImageOptions;
     * fullScreenOptions takes the application instance from WorkApp instead.
     */
    private FinalBitmap(Context context) {
        // RGB_565 stores two bytes per pixel with no alpha channel, half the memory of ARGB_8888.
        // It is shared by the rectangular thumbnail presets.
        Config C = Config.RGB_565;
        // Generic 120 by 120 dp thumbnail. dip2px converts dp to pixels for the current density,
        // so at density 3 each side is 360 pixels. The same drawable is shown while loading and on
        // failure.
        imageOptions = new ImageOptions.Builder()
                .setConfig(C)
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.img_loading)
                .setFailureDrawableId(R.drawable.img_loading)
                .setFadeIn(true)
                .build();

        // Wider than tall, 150 by 120 dp, and unlike imageOptions it sets no failure drawable.
        upStraggerImageOptions = new ImageOptions.Builder()
                .setConfig(C)
                .setSize(DensityUtil.dip2px(150), DensityUtil.dip2px(120))
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setFadeIn(true)
                .setLoadingDrawableId(R.drawable.img_loading).build();

        // Decoded to the screen-third square from WIDTH and HEIGHT and centre-cropped.
        indexPhotoOptions = new ImageOptions.Builder().setConfig(C).setSize(WIDTH, HEIGHT).setImageScaleType(ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.img_loading).setFadeIn(true).build();

        // FIT_XY stretches the image to fill the view without keeping its aspect ratio, unlike the
        // centre-crop presets.
        showListIconOptions = new ImageOptions.Builder().setConfig(C).setSize(DensityUtil.dip2px(100), DensityUtil.dip2px(100))
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.show_loading)
                .setFailureDrawableId(R.drawable.show_loading)
                .setFadeIn(true).build();

        photoListItemOptions = new ImageOptions.Builder()
                .setConfig(C)
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.img_loading)
                .setFailureDrawableId(R.drawable.img_loading)
                .setFadeIn(true).build();

        // No explicit size is set here. ARGB_8888 keeps an alpha channel, so the area outside the
        // circle can stay transparent.
        circleImageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.avatar_default)
                .setFadeIn(true)
                .setFailureDrawableId(R.drawable.avatar_default).build();

        userHeadImgOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.icon_leftmenu_portrait_normal)
                .setFailureDrawableId(R.drawable.icon_leftmenu_portrait_normal)
                .setFadeIn(true).build();


        // setUseMemCache(true) lets xUtils keep decoded bitmaps in memory for repeated binds of
        // the same URI.
        portraitImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setSize(DensityUtil.dip2px(100), DensityUtil.dip2px(100))
                .setConfig(Bitmap.Config.ARGB_8888)
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.home_no_picture).setFadeIn(true).build();

        // Each side is a third of the screen width minus DimenUtils.dp2px(context, 20). On a
        // 1080-pixel screen where that conversion gives 60, each side is 360 minus 60, so 300
        // pixels.
        circlePortraitImageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setUseMemCache(true)
                .setSize((int) (WorkApp.mScreenWidth / 3f) - DimenUtils.dp2px(context, 20), (int) (WorkApp.mScreenWidth / 3f) - DimenUtils.dp2px(context, 20))
                .setConfig(Bitmap.Config.ARGB_8888)
                .setAutoRotate(true)
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.home_no_picture)
                .setFadeIn(true)
                .build();

        // Decodes up to the full screen size and uses FIT_CENTER, so the whole image stays visible
        // with its aspect ratio. It sets no config and no loading drawable, only a failure
        // drawable.
        rectImageOptions = new ImageOptions.Builder()
                .setAutoRotate(true)
                .setSize(WorkApp.mScreenWidth, WorkApp.mScreenHeight)
                .setFailureDrawableId(R.drawable.recom_loading)
                .setImageScaleType(ScaleType.FIT_CENTER)
                .setFadeIn(true)
                .build();

        // Rounds the corners with an 8 dp radius instead of cropping to a circle, and sets no
        // decode size.
        cornerOptions = new ImageOptions.Builder()
                .setConfig(C)
                .setAutoRotate(true)
                .setRadius(DensityUtil.dip2px(8))
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.recom_loading)
                .setFailureDrawableId(R.drawable.recom_loading)
                .setFadeIn(true).build();

        // Full screen width by 240 dp, centre-cropped.
        pSBigPhotoOptions = new ImageOptions.Builder()
                .setConfig(C)
                .setAutoRotate(true)
                .setSize(WorkApp.mScreenWidth, DensityUtil.dip2px(240))
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.img_loading)
                .setFailureDrawableId(R.drawable.img_loading)
                .setFadeIn(true).build();

        mergerPersonBigPhotoOptions = new ImageOptions.Builder()
                .setConfig(C)
                .setAutoRotate(true)
                .setSize(DensityUtil.dip2px(90), DensityUtil.dip2px(90))
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.img_loading)
                .setFailureDrawableId(R.drawable.img_loading)
                .setFadeIn(true).build();

        // Full screen width by 70 dp, stretched with FIT_XY, so the image's aspect ratio is not
        // kept.
        picOptions = new ImageOptions.Builder()
                .setAutoRotate(true)
                .setSize(DensityUtil.getScreenWidth(), DensityUtil.dip2px(70))
                .setLoadingDrawableId(R.drawable.show_top_loading)
                .setFailureDrawableId(R.drawable.show_top_loading)
                .setImageScaleType(ScaleType.FIT_XY)
                .setFadeIn(true)
                .build();
        // The width comes from xUtils's screen width and the height from DimenUtils, using the
        // application instance rather than the constructor's context.
        fullScreenOptions = new ImageOptions.Builder()
                .setAutoRotate(true)
                .setSize(DensityUtil.getScreenWidth(), DimenUtils.dp2px(WorkApp.getInstance(), 300))
                .setImageScaleType(ScaleType.CENTER_CROP)
                .setFadeIn(true)
                .build();
        // Sets no size, config or scale type, so everything except the placeholders, auto-rotation
        // and fade-in is left to xUtils defaults.
        createNewIconOptions = new ImageOptions.Builder()
                .setAutoRotate(true)
                .setFadeIn(true)
                .setFailureDrawableId(R.drawable.icon_home_default)
                .setLoadingDrawableId(R.drawable.img_loading)
                .build();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot build two instances. ctx
     * matters only on the first call; later calls return the existing instance and ignore their
     * argument.
     */
    public static synchronized FinalBitmap create(Context ctx) {
        if (mFinalBitmap == null) {
            mFinalBitmap = new FinalBitmap(ctx);
        }
        return mFinalBitmap;
    }

    /**
     * Each display method only selects a preset; the view and URI go to x.image().bind unchanged.
     */
    public void displayPicRect(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, picOptions);
    }

    public void displayFullScreen(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, fullScreenOptions);
    }


    public void displayRect(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, rectImageOptions);
    }

    public void displayCircle(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, circleImageOptions);
    }

    public void displayUserHead(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, userHeadImgOptions);
    }

    public void displayPortrait(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, portraitImageOptions);
    }

    public void displayCirclePortrait(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, circlePortraitImageOptions);
    }

    public void display(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, imageOptions);
    }

    public void displayForUpStragger(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, upStraggerImageOptions);
    }

    public void displayForIndex(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, indexPhotoOptions);
    }

    public void displayForShowListIcon(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, showListIconOptions);
    }

    public void displayForPhotoListItem(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, photoListItemOptions);
    }

    public void displayCorner(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, cornerOptions);
    }

    public void displayPsBigPhoto(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, pSBigPhotoOptions);

    }

    public void displayMergBigPhoto(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, mergerPersonBigPhotoOptions);
    }

    public void displayForCreateIcon(ImageView imageView, String uri) {
        x.image().bind(imageView, uri, createNewIconOptions);

    }
}
