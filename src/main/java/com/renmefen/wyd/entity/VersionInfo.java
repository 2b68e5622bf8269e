/*
 * Serializable holder for the details of an APK version: file name, path, size (kept as text), an
 * integer version code and a version name. It has plain getters and setters with no checks.
 */
package com.renmefen.wyd.entity;

import java.io.Serializable;

/**
 * 版本信息实体类
 */

public class VersionInfo implements Serializable{

	/**
	 * Keeping this fixed lets instances serialized earlier be read back after compatible field
	 * changes; it must change if a change makes old serialized forms incompatible.
	 */
	private static final long serialVersionUID = 1L;
	private String apkFileName;//apk文件名称
	private String apkFilePath;//apk文件路径
	private String apkFileSize;//apk文件大小
	private int versionCode;//版本号
	private String versionName;
	public String getApkFileName() {
		return apkFileName;
	}
	public void setApkFileName(String apkFileName) {
		this.apkFileName = apkFileName;
	}
	public String getApkFilePath() {
		return apkFilePath;
	}
	public void setApkFilePath(String apkFilePath) {
		this.apkFilePath = apkFilePath;
	}
	public String getApkFileSize() {
		return apkFileSize;
	}
	public void setApkFileSize(String apkFileSize) {
		this.apkFileSize = apkFileSize;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getVersionName() {
		return versionName;
	}
}
