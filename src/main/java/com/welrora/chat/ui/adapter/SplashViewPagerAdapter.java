/*
 * Supplies one page per image record to a view pager, inflating a page with an ImageView and
 * loading the record's image name as a URL without a loading placeholder. When the container is a
 * JazzyViewPager, each page view is registered for its position on creation and looked up by
 * position on removal; otherwise the returned view itself is the page key.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.ImageBo;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.JazzyViewPager;
import com.garrobex.xutils3lib.tools.OutlineContainer;

import java.util.List;

public class SplashViewPagerAdapter extends PagerAdapter {

	private List<ImageBo> pictureUrls;
	private Context mContext;

	public SplashViewPagerAdapter(List<ImageBo> pictureUrls,Context mContext) {
		this.pictureUrls = pictureUrls;
		this.mContext = mContext;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (container instanceof JazzyViewPager) {
			container.removeView(((JazzyViewPager) container).findViewFromObject(position));
		} else {
			container.removeView((View) object);
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of failing.
		return pictureUrls != null ? pictureUrls.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.splash_view_page_item,null);
		ImageView item_image = (ImageView) view.findViewById(R.id.item_image);
		String url = pictureUrls.get(position).getImageName();
		BitmapHelper.getInstance().displayNoLoading(item_image,url);
		container.addView(view);
		if (container instanceof JazzyViewPager) {
			((JazzyViewPager) container).setObjectForPosition(view, position);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// When a page sits inside an OutlineContainer, the key is compared with the container's
		// first child rather than with the container itself.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == object;
		} else {
			return view == object;
		}

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no adapter state across saves, which matches the empty
		// restoreState.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
