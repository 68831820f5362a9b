/*
 * An upgrade descriptor whose fields match UpdateManager's constructor arguments one for one:
 * download URL, change text, apk file name, main and sub version, channel, size, version name and
 * the force flag. It holds no logic. It only moves the upgrade answer from JSON into the local
 * table.
 */
package cn.dalsaren.driver.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 版本信息 --- the "value" of driver/center/upgrade, parsed by fastjson and stored by xUtils
 * DbUtils in the "versioninfo" table. Each field is a column named after it.
 */
@Table(name="versioninfo")
public class VersionInfo {
	/**
	 * A primitive long, so a freshly parsed object reads 0 here until DbUtils saves it.
	 */
	@Id(column = "_id")
	private long id;
	private String downloadurl;   //apk下载地址
	private String content;       //更新内容
	private String name;          //apk文件名
	/**
	 * The version is split into two ints. Version 1.10 is main 1, sub 10, which numerically
	 * follows sub 9, where comparing the strings would not.
	 */
	private int mainversion;      //主版本号
	private int subversion;       //次版本号
	private String channel;       //渠道
	/**
	 * Kept as text and shown as is in UpdateManager's dialog, so any unit must come inside the
	 * string.
	 */
	private String appsize;       //安装包大小
	private String appversion;    //版本名
	/**
	 * An int rather than a boolean, so whatever number the server sends is stored unchanged.
	 */
	private int ifforce;          //0:可选更新;1:强制更新
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMainversion() {
		return mainversion;
	}
	public void setMainversion(int mainversion) {
		this.mainversion = mainversion;
	}
	public int getSubversion() {
		return subversion;
	}
	public void setSubversion(int subversion) {
		this.subversion = subversion;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getAppsize() {
		return appsize;
	}
	public void setAppsize(String appsize) {
		this.appsize = appsize;
	}
	public String getAppversion() {
		return appversion;
	}
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
	public int getIfforce() {
		return ifforce;
	}
	public void setIfforce(int ifforce) {
		this.ifforce = ifforce;
	}
	
}
