package com.welrora.chat.persistent.bo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A Baidu pass-through message as the server pushes it: {title, description, custom_content}.
 * custom_content is the same shape ({title, message, type, remoteId}); the receiver copies its
 * message, type and remoteId up and keeps it as JSON in detailInfo, and PushInfoDao stores that
 * flat copy.
 */
@Table(name = "push_message")
public class PushMessageBo {

	@Column(name = "id", isId = true, autoGen = true)
	private Integer id;
	@Column(name = "title")
	private String title;
	@Column(name = "description")
	private String description;
	@Column(name = "message")
	private String message;
	@Column(name = "type")
	private String type;
	@Column(name = "remoteId")
	private String remoteId;
	@Column(name = "detailInfo")
	private String detailInfo;

	private PushMessageBo custom_content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}

	public PushMessageBo getCustom_content() {
		return custom_content;
	}

	public void setCustom_content(PushMessageBo custom_content) {
		this.custom_content = custom_content;
	}
}
