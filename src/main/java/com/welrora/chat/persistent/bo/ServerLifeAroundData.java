/*
 * Gathers in one Serializable class the fields that the app's list, detail, splash and
 * version-check responses may carry, so one response type serves many calls. Nothing here is
 * derived or checked: each getter returns exactly what was set. The three lists, the detail record
 * and the images stay null until set, so callers must null-check the field their own call fills
 * before using it.
 */
package com.welrora.chat.persistent.bo;

import java.io.Serializable;
import java.util.List;

/**
 * Response data shared by most calls: lists of LifeAroundModuleBo records, one detail record,
 * the splash images and the version-check fields. Each call fills only its own fields; the
 * others stay null. Counts and flags arrive as text.
 */
public class ServerLifeAroundData extends ServerUserBaseData implements Serializable {
	private static final long serialVersionUID = -7146204458730912383L;

	/**
	 * Three separate LifeAroundModuleBo lists; which one a response fills depends on the call, so
	 * reading one that call does not fill gives null.
	 */
	private List<LifeAroundModuleBo> listData;
	private List<LifeAroundModuleBo> lifeAroundList;
	private List<LifeAroundModuleBo> comments;
	private LifeAroundModuleBo detail;
	private List<ImageBo> images;
	/**
	 * Kept as a String, so any numeric use has to parse it and handle null or non-numeric text.
	 */
	private String total;
	private String replyId;
	private String favStatus;
	/* version check */
	private String downloadUrl;
	/**
	 * Part of the version-check trio with downloadUrl and updateMessage; it is text, so compare it
	 * as a string, not as a number.
	 */
	private String updateFlag;
	private String updateMessage;

	public List<LifeAroundModuleBo> getListData() {
		return listData;
	}

	public void setListData(List<LifeAroundModuleBo> listData) {
		this.listData = listData;
	}

	public List<LifeAroundModuleBo> getLifeAroundList() {
		return lifeAroundList;
	}

	public void setLifeAroundList(List<LifeAroundModuleBo> lifeAroundList) {
		this.lifeAroundList = lifeAroundList;
	}

	public List<LifeAroundModuleBo> getComments() {
		return comments;
	}

	public void setComments(List<LifeAroundModuleBo> comments) {
		this.comments = comments;
	}

	public LifeAroundModuleBo getDetail() {
		return detail;
	}

	public void setDetail(LifeAroundModuleBo detail) {
		this.detail = detail;
	}

	public List<ImageBo> getImages() {
		return images;
	}

	public void setImages(List<ImageBo> images) {
		this.images = images;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getFavStatus() {
		return favStatus;
	}

	public void setFavStatus(String favStatus) {
		this.favStatus = favStatus;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.updateMessage = updateMessage;
	}
}
