/*
 * Serializable bean that holds one listed app's display text, image, download, file and status
 * fields, with a getter and a setter for each. It has no logic, and every String field is null
 * until it is set.
 */
package com.lt.version.util;

import java.io.Serializable;

/**
 * serialVersionUID is fixed at 1, so serialized instances stay readable after compatible field
 * changes.
 */
public class Ad implements Serializable {private static final long serialVersionUID = 1L;

	private int ident;
	private String title;
	private String picAddr;
	private String desc;
	private String detail;
	private String downloadAddress;
	private String appIdent;
	private String fileName;
	private String size;
	/**
	 * appStatus is a plain int, so it reads 0 until setAppStatus is called.
	 */
	private int appStatus;
	/**
	 * needJoyCoin and size are kept as strings, so callers must parse them before doing
	 * arithmetic.
	 */
	private String needJoyCoin;
	public String getNeedJoyCoin() {
		return needJoyCoin;
	}
	public void setNeedJoyCoin(String needJoyCoin) {
		this.needJoyCoin = needJoyCoin;
	}
	public int getAppStatus() {
		return appStatus;
	}
	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
	public int getIdent() {
		return ident;
	}
	public void setIdent(int ident) {
		this.ident = ident;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getPicAddr() {
		return picAddr;
	}
	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}
	public String getDownloadAddress() {
		return downloadAddress;
	}
	public void setDownloadAddress(String downloadAddress) {
		this.downloadAddress = downloadAddress;
	}
	public String getAppIdent() {
		return appIdent;
	}
	public void setAppIdent(String appIdent) {
		this.appIdent = appIdent;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
}
