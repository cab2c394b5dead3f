package com.garrobex.xutils3lib.base;

import java.util.Map;

/**
 * Receives the result map of a HttpRequestTool request, tagged with the caller's task number.
 */
public interface ServerCallBackListener {
    void updateUI(Integer index, Map<String, ?> map);
}
