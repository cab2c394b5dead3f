/*
 * Copies the fragment's list view and swipe-refresh layout out of an inflated view tree into its
 * fields, and clears both fields again when unbound.
 */
package com.welrora.chat.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.welrora.chat.R;

public class AttentionFragment$$ViewBinder<T extends AttentionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source; the text names the field for that
    // error, and castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.activityList, "field 'activityList'");
    target.activityList = finder.castView(view, R.id.activityList, "field 'activityList'");
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // Nulling both fields after the view is destroyed stops the fragment from keeping the old
    // views alive.
    target.activityList = null;
    target.refreshLayout = null;
  }
}
