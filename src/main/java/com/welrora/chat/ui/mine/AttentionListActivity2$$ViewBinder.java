/*
 * Binds the views of AttentionListActivity2 for ButterKnife: bind finds each required view by id
 * in the source and casts it into the matching field of the target, and unbind sets those same
 * fields back to null. The fields are assigned directly from this class, so they must stay visible
 * within the package.
 */
package com.welrora.chat.ui.mine;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welrora.chat.R;
import com.welrora.chat.view.PagerSlidingTabStrip;

public class AttentionListActivity2$$ViewBinder<T extends AttentionListActivity2> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when an id is missing from the source, and
   * castView fails the same way if the view's type does not match the field; a new bound view
   * needs both a field and a pair of lines here.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.leftLogo, "field 'leftLogo'");
    target.leftLogo = finder.castView(view, R.id.leftLogo, "field 'leftLogo'");
    view = finder.findRequiredView(source, R.id.leftTextView, "field 'leftTextView'");
    target.leftTextView = finder.castView(view, R.id.leftTextView, "field 'leftTextView'");
    view = finder.findRequiredView(source, R.id.left, "field 'left'");
    target.left = finder.castView(view, R.id.left, "field 'left'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.rightLogo, "field 'rightLogo'");
    target.rightLogo = finder.castView(view, R.id.rightLogo, "field 'rightLogo'");
    view = finder.findRequiredView(source, R.id.rightTextView, "field 'rightTextView'");
    target.rightTextView = finder.castView(view, R.id.rightTextView, "field 'rightTextView'");
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
    view = finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title_view, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.pst_tab, "field 'pstTab'");
    target.pstTab = finder.castView(view, R.id.pst_tab, "field 'pstTab'");
    view = finder.findRequiredView(source, R.id.pst_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pst_viewpager, "field 'mViewPager'");
  }

  /**
   * Clears every field set in bind, so the target no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.leftLogo = null;
    target.leftTextView = null;
    target.left = null;
    target.title = null;
    target.rightLogo = null;
    target.rightTextView = null;
    target.right = null;
    target.titleView = null;
    target.header = null;
    target.pstTab = null;
    target.mViewPager = null;
  }
}
