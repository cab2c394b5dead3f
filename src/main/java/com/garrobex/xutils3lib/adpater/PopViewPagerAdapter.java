/*
 * Supplies the pages of a full-screen picture pager: each page inflates an item layout holding a
 * DragImageView, reads a local path or a remote url from the entry map at that position, and loads
 * it with either Universal Image Loader or xUtils. Once a bitmap arrives, resizeDragImageView
 * sizes the view, using imageW as the page width for both loaders. When the container is a
 * JazzyViewPager, instantiateItem registers each page with it, and destroyItem removes the view
 * the pager maps to that position rather than the passed object. No state is kept: saveState
 * returns null and restoreState ignores its input.
 */
package com.garrobex.xutils3lib.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.base.BaseApplication;
import com.garrobex.xutils3lib.tools.JazzyViewPager;
import com.garrobex.xutils3lib.tools.OutlineContainer;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;
import com.garrobex.xutils3lib.widget.DragImageView;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PopViewPagerAdapter extends PagerAdapter {

    /**
     * One map per page, read through the keys "path" (local file) and "url" (remote address); path
     * wins when both are non-empty. The list is stored as passed, not copied, so the owner's later
     * changes show up after notifyDataSetChanged.
     */
    private List<Map<String,String>> pictureUrls;
    private Context mContext;
    /**
     * Page bounds in pixels: imageW is the target width of each resized image, and imageH limits
     * its height and also becomes the drag screen size.
     */
    private int imageW,imageH;

    public PopViewPagerAdapter(List<Map<String,String>> pictureUrls, Context mContext, int imageW,int imageH) {
        this.pictureUrls = pictureUrls;
        this.mContext = mContext;
        this.imageH = imageH;
        this.imageW = imageW;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A JazzyViewPager keeps its own position-to-view map, filled by setObjectForPosition in
        // instantiateItem, so the view to drop is looked up there.
        if (container instanceof JazzyViewPager) {
            container.removeView(((JazzyViewPager)container).findViewFromObject(position));
        } else {
            container.removeView((View) object);
        }
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return (pictureUrls != null ? pictureUrls.size() : 0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_view_page_item, null);
        final DragImageView item_image = (DragImageView) view.findViewById(R.id.item_image);

        // Runs on the first layout pass of the item's tree, so the drag bounds are set once the
        // view has been measured; it then removes itself.
        item_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                item_image.setScreen_H(imageH);
                item_image.setScreen_W(imageW);
                item_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        item_image.setAdjustViewBounds(true);
        // Leaves 25dp of the page height free; with adjustViewBounds the image keeps its aspect
        // ratio within these limits.
        item_image.setMaxHeight(imageH - Utilities.dip2px(mContext, 25));
        item_image.setMaxWidth(imageW);

        String path = pictureUrls.get(position).get("path");
        String url = pictureUrls.get(position).get("url");

        // GIF detection goes by extension only, checked case-insensitively on path and then url;
        // because the first branch requires !isGif, a GIF is always loaded by xUtils.
        boolean isGif = false;
        if(!StringUtil.isEmpty(path) && path.toLowerCase().endsWith(".gif")){
            isGif = true;
        }else if(!StringUtil.isEmpty(url) && url.toLowerCase().endsWith(".gif")){
            isGif = true;
        }

        // Universal Image Loader is used only when the application's loader mode is 1001 and the
        // picture is not a GIF; every other case goes to xUtils.
        if(!isGif && BaseApplication.getBaseInstance().getLoaderImageWay() == 1001) {

            String univerisal_url = null;
            if(!StringUtil.isEmpty(path)) {
                if(!path.startsWith("file://")){
                    univerisal_url = "file://"+path;
                }else{
                    univerisal_url = path;
                }
            }else if(!StringUtil.isEmpty(url)) {
                univerisal_url = url;
            }
            if(!StringUtil.isEmpty(univerisal_url))
                displayWithImageLoader(univerisal_url,item_image);

        }else {

            String xutil_url = null;
            if(!StringUtil.isEmpty(path)) {
                xutil_url = path;
            }else if(!StringUtil.isEmpty(url)) {
                xutil_url = url;
            }

            if(!StringUtil.isEmpty(xutil_url)) {

                final ImageOptions imageOptions = new ImageOptions.Builder()
                        .setIgnoreGif(false)
                        .setLoadingDrawableId(R.drawable.img_dufult)
                        .setFailureDrawableId(R.drawable.img_damage)
                        .build();
                // GIFs are bound straight to the view so xUtils can animate them, and dragging is
                // turned off; their success callback only resizes the view, while still images
                // below are decoded to a Bitmap and set by hand.
                if (isGif) {
                    item_image.enableDrag = false;
                    x.image().bind(item_image, xutil_url, imageOptions, new Callback.CommonCallback<Drawable>() {

                        @Override
                        public void onSuccess(Drawable result) {
                            Bitmap response = Utilities.drawableToBitmap(result);
                            resizeDragImageView(response,item_image);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) { }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    // loadDrawable only delivers the drawable and is not tied to the view, so
                    // onSuccess has to set the bitmap itself; resizing first puts the new layout
                    // params in place before the image appears.
                    x.image().loadDrawable(xutil_url, imageOptions, new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable result) {
                            Bitmap response = Utilities.drawableToBitmap(result);
                            resizeDragImageView(response,item_image);
                            item_image.setImageBitmap(response);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failure only logs the message and each stack frame; nothing is set
                            // on the view here.
                            UtilLog.d("onError ex=="+ex.getMessage());
                            for (StackTraceElement en:ex.getStackTrace()){
                                UtilLog.d("onError ex=="+en.getClassName() + en.getMethodName() + en.getLineNumber());
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }
        }

        // The same view is added, registered and returned, so it is the key object that
        // isViewFromObject later compares.
        container.addView(view);
        if (container instanceof JazzyViewPager) {
            ((JazzyViewPager)container).setObjectForPosition(view, position);
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An OutlineContainer wraps the page, so its first child is compared with the key object.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer)view).getChildAt(0) == object;
        } else {
            return view == object;
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Shows the loading placeholder when the request starts and the damage image on failure; on
     * success it resizes the view first and then sets the bitmap.
     */
    private void displayWithImageLoader(String url, final DragImageView item_image){

        ImageLoader.getInstance().displayImage(url,item_image, BitmapHelper.getHdDisplayImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                item_image.setImageResource(R.drawable.img_dufult);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                item_image.setImageResource(R.drawable.img_damage);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap response) {
                resizeDragImageView(response,item_image);
                item_image.setImageBitmap(response);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    private void resizeDragImageView(Bitmap bitmap,DragImageView imageView){
        int picWidth = bitmap.getWidth();
        int picHeight = bitmap.getHeight();

        // Pictures at least half the page width are scaled to exactly imageW, with the height
        // scaled by the same factor; for example, imageW 1080 and a 600x400 picture give a factor
        // of 1.8 and a height of 720. Narrower pictures keep their own size and are centred.
        if(picWidth >= (imageW*1/2)){
            int scalH = 0;
            if(picWidth > imageW){
                // Narrowing case: imageW 1080 and a 2160x800 picture give a factor of 0.5 and a
                // height of 400.
                double proportion = (imageW * 1.0 / picWidth);
                scalH =(int) (picHeight * proportion);
            }else{
                double proportion = (imageW * 1.0 / picWidth);
                scalH = (int)(picHeight * proportion);
            }
            // The height is capped at the screen height less 25dp, so a very tall picture is not
            // laid out taller than the screen; the width stays imageW.
            int actScreenH = (Utilities.getScreenHigh(mContext) - Utilities.dip2px(mContext, 25));
            if(scalH > actScreenH){
                scalH = actScreenH;
                imageView.setAdjustViewBounds(true);
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageW,scalH);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
        }else{
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
