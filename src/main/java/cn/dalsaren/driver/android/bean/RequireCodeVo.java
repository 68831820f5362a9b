/*
 * The name and description of one requirement, both plain Strings with no default. A requirement
 * sent without a description keeps description null, and that alone leaves it off the order screen
 * even when its name is set.
 */
package cn.dalsaren.driver.android.bean;

import java.io.Serializable;

/**
 * 特殊要求 --- a special requirement of a pushed order, nested in PushOrderVo.requirecodes.
 * OrderFormRemind shows the name only when the description is not null.
 */
public class RequireCodeVo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String name;          //需求名称
	private String description;   //需求描述
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}
