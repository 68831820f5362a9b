/*
 * A notice bean with title, publish time and body, read through its getters. GongGaoAdapter uses
 * only title and addtime. A null addtime makes it show no date. Every field is a String or a Date,
 * both Serializable, so the pinned serialVersionUID is all the list extra needs.
 */
package cn.dalsaren.driver.android.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 公告 --- an element of notice/list, parsed by fastjson. The whole list travels to GongGaoInfo
 * as the "gg" extra, so it must stay Serializable.
 */
public class GongGao implements Serializable{

	private static final long serialVersionUID = 1L;
	private String title;     //标题
	private Date addtime;     //发布时间
	private String content;   //内容
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Date getAddtime() {
		return addtime;
	}
	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
