/*
 * Plain mutable holder for one update's version, description and APK URL; each field stays null
 * until its setter is called.
 */
package com.pelvolix.updata;

/* 
 *  类说明: 更新信息 (update.xml: version, description, apkurl)
 * 
 */
public class UpdataInfo {
	private String version;
	private String description;
	private String apkurl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
