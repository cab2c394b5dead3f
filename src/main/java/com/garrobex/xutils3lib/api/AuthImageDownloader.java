package com.garrobex.xutils3lib.api;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Universal Image Loader's downloader, which also reads a plain local file path ("/...") such as
 * a picked photo that the forms show before uploading it.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if (imageUri.startsWith("/")) {
            return new FileInputStream(imageUri);
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }
}
