/*
 * Relays one xUtils download's waiting, start, progress and end events to a DownloadViewHolder,
 * held only through a weak reference and only while that holder still shows the entity the
 * callback was bound to. switchViewHolder binds or rebinds the holder, setCancelable supplies the
 * running task so cancel can stop it, and onFinished clears the cancelled flag. Rebinding and the
 * success, error and cancel events all lock the same class-wide monitor, so a terminal event never
 * sees a half-switched holder.
 */
package com.garrobex.xutils3lib.api.download;

import com.garrobex.xutils3lib.entitys.ImageDownloadEntity;

import java.io.File;
import java.lang.ref.WeakReference;

import org.xutils.common.Callback;

class DownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>,
        Callback.Cancelable {

    private Callback.Cancelable cancelable;
    private ImageDownloadEntity downloadInfo;
    private DownloadManager downloadManager;

    private WeakReference<DownloadViewHolder> viewHolderRef;

    private boolean cancelled = false;

    public DownloadCallback(DownloadViewHolder viewHolder) {
        switchViewHolder(viewHolder);
    }

    /**
     * The first binding always succeeds; once cancel has run, a rebind is refused and returns
     * false until onFinished clears the flag.
     */
    public boolean switchViewHolder(final DownloadViewHolder viewHolder) {
        boolean result = false;
        if (viewHolder != null) {
            // The lock is on the class, so it is shared by every DownloadCallback, not just this
            // one.
            synchronized (DownloadCallback.class) {
                if (downloadInfo == null || !isStopped()) {
                    downloadInfo = viewHolder.getDownloadInfo();
                    viewHolderRef = new WeakReference<DownloadViewHolder>(viewHolder);
                    result = true;
                }
            }
        }
        return result;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Returns null when the holder was collected or now shows a different entity, judged by equals
     * against the entity captured at binding, so a holder reused for another item gets no stale
     * events.
     */
    private DownloadViewHolder getViewHolder() {
        DownloadViewHolder result = null;
        if (viewHolderRef != null) {
            DownloadViewHolder viewHolder = viewHolderRef.get();
            if (viewHolder != null) {
                ImageDownloadEntity holderInfo = viewHolder.getDownloadInfo();
                if (downloadInfo != null && downloadInfo.equals(holderInfo)) {
                    result = viewHolder;
                }
            }
        }
        return result;
    }

    @Override
    public void onWaiting() {
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onWaiting();
        }
    }

    @Override
    public void onStarted() {
        DownloadViewHolder viewHolder = getViewHolder();
        if (viewHolder != null) {
            viewHolder.onStarted();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Progress reported with isDownloading false, which xUtils uses for the upload side, is
        // dropped.
        if (isDownloading) {
            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                viewHolder.onLoading(total, current);
            }
        }
    }

    @Override
    public void onSuccess(File result) {

        synchronized (DownloadCallback.class) {
            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                viewHolder.onSuccess(result);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

        synchronized (DownloadCallback.class) {

            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                viewHolder.onError(ex, isOnCallback);
            }
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {

        synchronized (DownloadCallback.class) {

            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                viewHolder.onCancelled(cex);
            }
        }

    }

    @Override
    public void onFinished() {
        cancelled = false;
    }

    private boolean isStopped() {
        return isCancelled();
    }

    @Override
    public void cancel() {
        // The flag is set before forwarding, so rebinding is blocked even when no cancelable was
        // supplied.
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

}
