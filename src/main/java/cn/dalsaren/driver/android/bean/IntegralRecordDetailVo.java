/*
 * A points entry read through its getters by WDEBAdapter. It holds only a String, an int and a
 * Date, all serializable, and its serialVersionUID is pinned, so it is written whole with no
 * custom code. integral is an int, so it carries whole points only.
 */
package cn.dalsaren.driver.android.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * e币明细 --- one entry of IntegralRecordVo.list, shown by WDEBAdapter. WDEBAdapter calls
 * toString() on addTime, so the backend must always send it.
 */
public class IntegralRecordDetailVo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String viewName;   //标题
	private int integral;      //积分(正为收入,负为支出)
	private Date addTime;      //时间
	
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	
}
