package com.garrobex.xutils3lib.api.net;

/**
 * Receives the reply of a HttpRequestAPI request, tagged with the caller's task number.
 */
public interface ServerCallBack {
    void updateUI(int taskNo, ServerResponse<?> response);
}
