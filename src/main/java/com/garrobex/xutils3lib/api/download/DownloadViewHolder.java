/*
 * An abstract view holder bound to one ImageDownloadEntity, whose subclasses render each download
 * stage through the six callbacks, taking the signatures of xUtils Callback. getDownloadInfo
 * exposes the bound entity for comparison.
 */
package com.garrobex.xutils3lib.api.download;

import com.garrobex.xutils3lib.entitys.ImageDownloadEntity;

import java.io.File;

import org.xutils.common.Callback;

/**
 * Shows one download; DownloadCallback passes it the download's events while it still shows
 * the same entity.
 */
public abstract class DownloadViewHolder {

    /**
     * Two holders match the same download whenever their entities' urls are equal, since
     * ImageDownloadEntity.equals compares url alone.
     */
    protected ImageDownloadEntity downloadInfo;

    public DownloadViewHolder(ImageDownloadEntity downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public ImageDownloadEntity getDownloadInfo() {
        return downloadInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
