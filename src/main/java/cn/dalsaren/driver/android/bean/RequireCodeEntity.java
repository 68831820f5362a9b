/*
 * Carries only the requirement's name. Unlike RequireCodeVo it has no description field, so
 * fastjson drops any description key in the order JSON.
 */
package cn.dalsaren.driver.android.bean;

import java.io.Serializable;

/**
 * 需求代码 --- a special requirement of an order, nested in OrderVo.requirecodes.
 */
public class RequireCodeEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String name;   //需求名称
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
