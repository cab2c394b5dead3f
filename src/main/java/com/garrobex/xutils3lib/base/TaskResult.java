/*
 * Result codes for background tasks, covering success, failure, cancellation and network or login
 * conditions.
 */
package com.garrobex.xutils3lib.base;

public enum TaskResult {
    OK,

    FAILED,

    CANCELLED,

    NOT_FOUND,

    /**
     * 302错误,不做302进行.(我们这里把它当成错误进行处理)
     */
    NOT_FOLLOWED_ERROR,

    IO_ERROR,

    /**
     * 停止加载
     */
    STOP,

    //需要登录
    NEEDLOGIN,

    //没有网络
    N0_INTERNET
}
