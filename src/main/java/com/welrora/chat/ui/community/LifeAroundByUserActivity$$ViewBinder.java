/*
 * Connects the activity's views to its fields for ButterKnife. bind looks up each view by its
 * layout id in source, casts it to the field's type and stores it on target. For each view whose
 * description also names onEventClick, it attaches a click listener that forwards to that method.
 * unbind sets the same fields back to null, after which the activity holds no view references.
 */
package com.welrora.chat.ui.community;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welrora.chat.R;

/**
 * T is bounded to the activity so that bind and unbind can write its package-private fields
 * directly.
 */
public class LifeAroundByUserActivity$$ViewBinder<T extends LifeAroundByUserActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // view is reused for every lookup. findRequiredView fails with the quoted description if
        // the id is not in the layout, and castView fails if the found view's class does not match
        // the field.
        View view;
        view = finder.findRequiredView(source, R.id.backView, "field 'backView' and method 'onEventClick'");
        target.backView = finder.castView(view, R.id.backView, "field 'backView'");
        // DebouncingOnClickListener suppresses clicks that arrive in rapid succession, so a quick
        // double tap reaches onEventClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener in this binder calls the same onEventClick, which tells the views
                // apart by their id.
                target.onEventClick(p0);
            }
        });
        // title gets no listener: only views whose description names onEventClick are given one.
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.imv_icon, "field 'imvIcon' and method 'onEventClick'");
        target.imvIcon = finder.castView(view, R.id.imv_icon, "field 'imvIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEventClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_dec, "field 'tvDec'");
        target.tvDec = finder.castView(view, R.id.tv_dec, "field 'tvDec'");
        view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress' and method 'onEventClick'");
        target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEventClick(p0);
            }
        });
        // commentView, reportView and deleteView get listeners even though the activity may hide
        // them, so they stay clickable whenever they are shown.
        view = finder.findRequiredView(source, R.id.commentView, "field 'commentView' and method 'onEventClick'");
        target.commentView = finder.castView(view, R.id.commentView, "field 'commentView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEventClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.reportView, "field 'reportView' and method 'onEventClick'");
        target.reportView = finder.castView(view, R.id.reportView, "field 'reportView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEventClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.deleteView, "field 'deleteView' and method 'onEventClick'");
        target.deleteView = finder.castView(view, R.id.deleteView, "field 'deleteView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEventClick(p0);
            }
        });
        // likeIcon and likeLabel are only stored; taps are handled through likeView, which gets
        // the listener.
        view = finder.findRequiredView(source, R.id.likeIcon, "field 'likeIcon'");
        target.likeIcon = finder.castView(view, R.id.likeIcon, "field 'likeIcon'");
        view = finder.findRequiredView(source, R.id.createUserPhoto, "field 'createUserPhoto'");
        target.createUserPhoto = finder.castView(view, R.id.createUserPhoto, "field 'createUserPhoto'");
        view = finder.findRequiredView(source, R.id.likeLabel, "field 'likeLabel'");
        target.likeLabel = finder.castView(view, R.id.likeLabel, "field 'likeLabel'");
        view = finder.findRequiredView(source, R.id.likeView, "field 'likeView' and method 'onEventClick'");
        target.likeView = finder.castView(view, R.id.likeView, "field 'likeView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEventClick(p0);
            }
        });
        // btnCommentView is stored without any click handling in this binder.
        view = finder.findRequiredView(source, R.id.btnCommentView, "field 'btnCommentView'");
        target.btnCommentView = finder.castView(view, R.id.btnCommentView, "field 'btnCommentView'");
        // createUserView gets no listener here; the activity attaches its own in initData when the
        // entry has a creator.
        view = finder.findRequiredView(source, R.id.createUserView, "field 'createUserView'");
        target.createUserView = finder.castView(view, R.id.createUserView, "field 'createUserView'");
        view = finder.findRequiredView(source, R.id.createUseName, "field 'createUseName'");
        target.createUseName = finder.castView(view, R.id.createUseName, "field 'createUseName'");
        view = finder.findRequiredView(source, R.id.createUseBuildNo, "field 'createUseBuildNo'");
        target.createUseBuildNo = finder.castView(view, R.id.createUseBuildNo, "field 'createUseBuildNo'");
        view = finder.findRequiredView(source, R.id.lifearoundPhone, "field 'lifearoundPhone'");
        target.lifearoundPhone = finder.castView(view, R.id.lifearoundPhone, "field 'lifearoundPhone'");
        // lifearoundPhoneView is the tappable row that opens the dialer, while lifearoundPhone
        // only shows the number.
        view = finder.findRequiredView(source, R.id.lifearoundPhoneView, "field 'lifearoundPhoneView' and method 'onEventClick'");
        target.lifearoundPhoneView = finder.castView(view, R.id.lifearoundPhoneView, "field 'lifearoundPhoneView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEventClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here. The click listeners stay attached to the views
        // and are not removed.
        target.backView = null;
        target.title = null;
        target.imvIcon = null;
        target.tvTitle = null;
        target.tvDec = null;
        target.tvAddress = null;
        target.commentView = null;
        target.reportView = null;
        target.deleteView = null;
        target.likeIcon = null;
        target.createUserPhoto = null;
        target.likeLabel = null;
        target.likeView = null;
        target.btnCommentView = null;
        target.createUserView = null;
        target.createUseName = null;
        target.createUseBuildNo = null;
        target.lifearoundPhone = null;
        target.lifearoundPhoneView = null;
    }
}
