/*
 * Serializable pair of an integral total and its detail records, each exposed by a plain getter
 * and setter.
 */
package cn.dalsaren.driver.android.bean;

import java.io.Serializable;
import java.util.List;

public class IntegralRecordVo implements Serializable{

	private static final long serialVersionUID = 1L;
	private int integral;
	/**
	 * Null until setList is called; toString prints it through List.toString.
	 */
	private List<IntegralRecordDetailVo> list;
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public List<IntegralRecordDetailVo> getList() {
		return list;
	}
	public void setList(List<IntegralRecordDetailVo> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "IntegralRecordVo [integral=" + integral + ", list=" + list
				+ "]";
	}
	
	
}
