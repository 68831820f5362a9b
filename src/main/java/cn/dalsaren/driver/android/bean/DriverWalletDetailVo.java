/*
 * A plain bean with one getter and setter per field. money is a double and MyWalletAdapter prints
 * it with Java's default double text, so 35 appears as 35.0. addTime may be null, and the adapter
 * then shows no time.
 */
package cn.dalsaren.driver.android.bean;

import java.util.Date;

/**
 * 钱包明细 --- one entry of DriverWalletVo.list, shown by MyWalletAdapter. A positive money is
 * an income, a negative one an expense.
 */
public class DriverWalletDetailVo {

	private String viewName;   //标题
	private double money;      //金额
	private Date addTime;      //时间
	
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	
}
