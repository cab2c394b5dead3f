/*
 * Holds shared enums; AttentionType lists three followed-content categories, each with a display
 * title and a certkind id, and all three carry the same id.
 */
package com.welrora.chat.utils;

public interface IEnum {

	/**
	 * 我关注的类别
	 * 
	 */
	public static enum AttentionType {
		person("关注的人", "2"), around("关注的配套", "2"), show("关注的晒图", "2");

		private String title, certkindId;

		public String getTitle() {
			return title;
		}

		public String getCertkindId() {
			return certkindId;
		}

		private AttentionType(String title, String certkindId) {
			this.title = title;
			this.certkindId = certkindId;
		}
	}

}
