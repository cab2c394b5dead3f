/*
 * Loads remote images into ImageViews through one of two libraries, chosen on every call from the
 * application's loader-way value. A value of 1001 sends the request to Universal Image Loader's
 * ImageLoader with DisplayImageOptions; any other value goes to xUtils' x.image() with
 * ImageOptions. A lazily created shared instance carries the display methods. Two static option
 * sets are built once and reused across calls: a memory-saving thumbnail set and a full-quality
 * set. The variants share the same loading and failure drawables and differ in target size,
 * cropping, rounding and pixel format.
 */
package com.garrobex.xutils3lib.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.base.BaseApplication;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BitmapHelper {
    /**
     * Shared instance, created on first use by either getInstance or getBitmapUtils; the helper
     * keeps no per-instance state.
     */
    private static BitmapHelper mInstance;

    /**
     * Thumbnail option set, built on first request and then reused by every UIL thumbnail load.
     */
    private static DisplayImageOptions commonOptions;

    /**
     * Full-quality option set, built on first request and then shared by display and
     * displayNoLoading on the UIL path.
     */
    private static DisplayImageOptions hdOptions;

    /**
     * Private so that instances come only from getInstance or getBitmapUtils.
     */
    private BitmapHelper() {
    }

    public static BitmapHelper getInstance() {
        if (mInstance == null) {
            mInstance = new BitmapHelper();
        }

        // 1001 / 1002: loading through Universal Image Loader
        if (BaseApplication.getBaseInstance().getLoaderImageWay() == 1001 || BaseApplication.getBaseInstance().getLoaderImageWay() == 1002) {
            // Builds both shared option sets ahead of time; the getters build them lazily anyway,
            // so skipping this only moves the work to the first load.
            getCommonDisplayImageOptions();
            getHdDisplayImageOptions();

        }

        return mInstance;

    }

    public static DisplayImageOptions getCommonDisplayImageOptions() {
        if (commonOptions == null) {
            // Thumbnail settings: IN_SAMPLE_POWER_OF_2 decodes at a power-of-two reduction, and
            // RGB_565 uses 2 bytes per pixel, so a 1080x1920 image needs about 4.1 MB instead of
            // 8.3 MB.
            commonOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_dufult)
                    .showImageForEmptyUri(R.drawable.img_damage)
                    .showImageOnFail(R.drawable.img_damage)
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(0)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return commonOptions;
    }

    public static DisplayImageOptions getHdDisplayImageOptions() {
        if (hdOptions == null) {
            // Full-quality settings: EXACTLY_STRETCHED scales the image to the view size, and
            // ARGB_8888 keeps alpha at 4 bytes per pixel, so a 1080x1920 image takes about 8.3 MB.
            hdOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_dufult)
                    .showImageForEmptyUri(R.drawable.img_damage)
                    .showImageOnFail(R.drawable.img_damage)
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(0)

                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }
        return hdOptions;
    }

    /**
     * Returns the same shared instance as getInstance but never pre-builds the option sets; the
     * Context argument is not read.
     */
    public static BitmapHelper getBitmapUtils(Context mContext) {

        if (mInstance == null) {
            mInstance = new BitmapHelper();
        }

        return mInstance;
    }

    /**
     * 按固定尺寸居中裁剪加载矩形图片
     *
     * @param target
     * @param Url
     * @param width  最大宽度
     * @param height 最大高度
     */
    public void loadCenterCutRectangularImageWithFixedSize(ImageView target, String Url, int width, int height) {
        try {

            // 按宽度请求缩放后的图片
            String imageUrl = Url + "!" + width + "x-";


            if (BaseApplication.getBaseInstance().getLoaderImageWay() == 1001) {


                // Options are built fresh on each call rather than shared, with a 100 ms delay
                // before loading and fixed-size stretching in RGB_565.
                DisplayImageOptions ops1 = new DisplayImageOptions.Builder()
                        //加载过程中的图片
                        .showImageOnLoading(R.drawable.img_dufult)
                        //uri为空的时候
                        .showImageForEmptyUri(R.drawable.img_damage)
                        //加载失败的时候
                        .showImageOnFail(R.drawable.img_damage)
                        .resetViewBeforeLoading(false)
                        .delayBeforeLoading(100)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(false)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // Requests the suffixed address. UIL's displayImage throws if ImageLoader has not
                // been initialized, and the surrounding catch only prints that exception.
                ImageLoader.getInstance().displayImage(imageUrl, target, ops1);
                UtilLog.d("loadCenterCutRectangularImageWithFixedSize isUseUniversalImageLoader");

            } else {

                ImageOptions ops = new ImageOptions.Builder()
                        .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setLoadingDrawableId(R.drawable.img_dufult)
                        .setFailureDrawableId(R.drawable.img_damage)
                        .setIgnoreGif(true)
                        .setCrop(true)
                        .setSize(width, height)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();
                // This branch binds the unsuffixed Url and leaves sizing to xUtils, which crops
                // the result to width x height with CENTER_CROP.
                x.image().bind(target, Url, ops);

            }



        } catch (Exception e) {
            // Catches only exceptions raised while building options or starting the request.
            // Download and decode failures show up later as the failure drawable.
            e.printStackTrace();
        }
    }

    /**
     * 圆形图标
     *
     * @param target
     * @param Url
     * @param size
     */
    public void loadCenterCutCircularImageWithFixedSize(ImageView target, String Url, int size) {
        try {

            // The same width suffix as the rectangular loader is used here, with size as the
            // width, and both branches request this suffixed address.
            String imageUrl = Url + "!" + size + "x-";


            if (BaseApplication.getBaseInstance().getLoaderImageWay() == 1001) {
                // Rounding comes from a 360 px corner radius, which is enough to turn a square of
                // up to 720 px into a circle.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.img_dufult)
                        .showImageForEmptyUri(R.drawable.img_damage)
                        .showImageOnFail(R.drawable.img_damage)
                        .resetViewBeforeLoading(false)
                        .delayBeforeLoading(100)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(false)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new RoundedBitmapDisplayer(360))
                        .build();
                ImageLoader.getInstance().displayImage(imageUrl, target, options);

            } else {

                // xUtils produces the circle itself with setCircular and crops to a size x size
                // square first.
                ImageOptions ops = new ImageOptions.Builder()
                        .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setLoadingDrawableId(R.drawable.img_dufult)
                        .setFailureDrawableId(R.drawable.img_damage)
                        .setIgnoreGif(true)
                        .setCrop(true)
                        .setCircular(true)
                        .setSize(size, size)
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .build();

                x.image().bind(target, imageUrl, ops);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * 加载大图
     *
     * @param target
     * @param Url
     */
    public void displayNoLoading(ImageView target, String Url) {
        try {

            // Only value 1001 uses UIL here; 1002 and any other value fall through to xUtils.
            if (BaseApplication.getBaseInstance().getLoaderImageWay() == 1001) {
                ImageLoader.getInstance().displayImage(Url, target, getHdDisplayImageOptions());
            } else {
                // No loading drawable is set, so the view shows nothing until the image arrives.
                // Decoding is capped at the screen's width and height to bound memory for large
                // images.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setSize(Utilities.getScreenwidth(BaseApplication.getBaseInstance().getApplicationContext()), Utilities.getScreenHigh(BaseApplication.getBaseInstance().getApplicationContext()))
                        .setIgnoreGif(true)
                        .build();
                x.image().bind(target, Url, imageOptions, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Logs every stack frame as class name, method name and line number joined
                        // with no separator. The other callbacks do nothing.
                        for (StackTraceElement en : ex.getStackTrace()) {

                            UtilLog.d("onError ex==" + en.getClassName() + en.getMethodName() + en.getLineNumber());
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *使用uil加载圆形图片
     * @param target
     * @param Url
     */
    public void displayCircle(ImageView target, String Url){
        // Always uses UIL whatever the loader-way value is, and has no try block. An uninitialized
        // ImageLoader or a null view therefore propagates to the caller.
        DisplayImageOptions.Builder builder = new
                DisplayImageOptions.Builder();
        // Unlike the shared sets, this applies EXIF orientation and uses EXACTLY scaling, which
        // reduces the image to the view size without stretching it up.
        builder.resetViewBeforeLoading(false)//设置图片在下载前是否重置，复位
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)

                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .considerExifParams(true).showImageOnLoading(R.drawable.img_dufult) //设置图片在加载的时候显示的图片
                .showImageForEmptyUri(R.drawable.img_damage)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_damage)//设置图片下载或是解码错误的时候显示的图片
                .displayer(new RoundedBitmapDisplayer(200));//显示圆角图片

        // A new option set is built on each call instead of being cached in a static field.
        ImageLoader.getInstance().displayImage(Url, target,builder.build());

    }

    public void display(ImageView target, String Url) {


        try {

            // The UIL path shares hdOptions with displayNoLoading, so a change there affects both
            // methods.
            if (BaseApplication.getBaseInstance().getLoaderImageWay() == 1001) {

                ImageLoader.getInstance().displayImage(Url, target, getHdDisplayImageOptions());

            } else {


                // No size is set, so xUtils chooses the decode size itself. The loading and
                // failure drawables are shown, unlike in displayNoLoading.
                ImageOptions ops = new ImageOptions.Builder()

                        .setIgnoreGif(true)

                        .setLoadingDrawableId(R.drawable.img_dufult)
                        .setFailureDrawableId(R.drawable.img_damage)
                        .build();
                x.image().bind(target, Url, ops, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Logs the error in the same frame-by-frame format as displayNoLoading.
                        for (StackTraceElement en : ex.getStackTrace()) {

                            UtilLog.d("onError ex==" + en.getClassName() + en.getMethodName() + en.getLineNumber());
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayThumbnail(ImageView target, String Url) {

        try {

            if (BaseApplication.getBaseInstance().getLoaderImageWay() == 1001) {

                // Uses the shared thumbnail set, with power-of-two downsampling and RGB_565.
                ImageLoader.getInstance().displayImage(Url, target, getCommonDisplayImageOptions());
            } else {
                // The xUtils branch sets only the placeholders and the GIF skip, with no size or
                // scale type.
                ImageOptions ops = new ImageOptions.Builder()

                        .setIgnoreGif(true)
                        .setLoadingDrawableId(R.drawable.img_dufult)
                        .setFailureDrawableId(R.drawable.img_damage)
                        .build();
                x.image().bind(target, Url, ops);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A drawable id of 0 selects the default for that slot. For example, passing (0, X, 0) gives
     * img_dufult while loading, X for an empty address and img_damage on failure.
     */
    public void displayThumbnail(ImageView target, String Url, int loadingDrawableId, int emptyDrawableId, int failureDrawableId) {

        try {

            if (BaseApplication.getBaseInstance().getLoaderImageWay() == 1001) {

                // Same settings as the shared thumbnail set except for the caller's drawables, so
                // a new option set is built for every call.
                DisplayImageOptions ops1 = new DisplayImageOptions.Builder()
                        //加载过程中的图片
                        .showImageOnLoading((loadingDrawableId == 0) ? R.drawable.img_dufult : loadingDrawableId)
                        //uri为空的时候
                        .showImageForEmptyUri((emptyDrawableId == 0) ? R.drawable.img_damage : emptyDrawableId)
                        //加载失败的时候
                        .showImageOnFail((failureDrawableId == 0) ? R.drawable.img_damage : failureDrawableId)
                        .resetViewBeforeLoading(false)
                        .delayBeforeLoading(0)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(false)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayImage(Url, target, ops1);

            } else {
                // ImageOptions is given no empty-address drawable, so emptyDrawableId only takes
                // effect on the UIL path.
                ImageOptions ops = new ImageOptions.Builder()

                        .setIgnoreGif(true)
                        .setLoadingDrawableId((loadingDrawableId == 0) ? R.drawable.img_dufult : loadingDrawableId)
                        .setFailureDrawableId((failureDrawableId == 0) ? R.drawable.img_damage : failureDrawableId)
                        .build();
                x.image().bind(target, Url, ops);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
