/*
 * Receives the no value of the menu entry the user tapped.
 */
package com.welrora.chat.utils;

public interface PopMenuCallBack {
	public void onItemClick(String no);
}
