/*
 * Compresses a batch of images to destination files in the background, one at a time, and reports
 * each result through a callback. Callers register source-to-destination pairs with put, then call
 * start, which queues one task per pair on a single-thread executor owned by this worker. stop
 * discards queued tasks and interrupts the running one. Each task builds compression options
 * limited to 1000 by 1280 and hands them to ImageCompress.
 */
package com.garrobex.xutils3lib.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCompressWorker {
    private Context context;

    private Map<Object, String> fileMap;
    private ExecutorService threadPool;
    private OnImageCompressFinished onImageCompressFinished;
    private int userObject;

    public ImageCompressWorker(Context context, int userObject) {
        this(context, null, userObject);
    }

    public ImageCompressWorker(Context context,
                               OnImageCompressFinished onImageCompressFinished, int userObject) {
        this.context = context;
        this.onImageCompressFinished = onImageCompressFinished;
        this.userObject = userObject;
        fileMap = new HashMap<Object, String>();
        threadPool = Executors.newFixedThreadPool(1);
    }

    public void setOnImageCompressFinished(
            OnImageCompressFinished onImageCompressFinished) {
        this.onImageCompressFinished = onImageCompressFinished;
    }

    public void put(Object srcPath, String dstPath) {
        // A null source or an empty destination is dropped; a repeated source replaces its earlier
        // destination.
        if (srcPath != null && !StringUtil.isEmpty(dstPath)) {
            fileMap.put(srcPath, dstPath);
        }
    }

    public void start() {
        int size = fileMap.size();
        if (size > 0) {
            // HashMap order decides the compression order; the map is not cleared, so calling
            // start again requeues every pair.
            for (Map.Entry<Object, String> entry : fileMap.entrySet()) {
                threadPool.execute(new ImageCompressRunnable(
                        entry.getKey(), entry.getValue()));
            }
        }
    }

    public void stop() {
        // After shutdownNow the executor rejects new tasks, so start cannot be used again on this
        // worker.
        threadPool.shutdownNow();
    }

    private class ImageCompressRunnable implements Runnable {
        private Object srcPath;
        private String dstPath;

        public ImageCompressRunnable(Object srcPath, String dstPath) {
            this.srcPath = srcPath;
            this.dstPath = dstPath;
        }

        @Override
        public void run() {
            try {
                ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                options.destFile = new File(dstPath);
                options.maxWidth = 1000;
                options.maxHeight = 1280;
                if (srcPath instanceof Uri) {
                    options.uri = (Uri) srcPath;
                } else {
                    // Anything other than a Uri is taken as a file path through toString.
                    options.uri = Uri.fromFile(new File(srcPath.toString()));
                }
                ImageCompress compress = new ImageCompress();
                Bitmap bitMap = compress.compressFromUri(context, options);
                if (onImageCompressFinished != null) {
                    // The callback runs on the worker thread, not the UI thread; if compression
                    // throws, the callback is skipped and the error is printed.
                    onImageCompressFinished.onImageCompressed(userObject, srcPath, dstPath, bitMap);
                }

                options.destFile.deleteOnExit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public interface OnImageCompressFinished {
        public void onImageCompressed(int userObject, Object srcPath, String dstPath, Bitmap bitmap);
    }

}
