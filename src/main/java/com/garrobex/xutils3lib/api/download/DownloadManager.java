package com.garrobex.xutils3lib.api.download;

/**
 * The owner of the downloads; DownloadCallback only keeps a reference to it.
 */
public class DownloadManager {
}
