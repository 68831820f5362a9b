/*
 * A month summary with income and balance as doubles, plus the detail entries for MyWalletAdapter.
 * list stays null when the response has no list key. It must be checked before building the
 * adapter, whose getCount calls size() on it.
 */
package cn.dalsaren.driver.android.bean;

import java.util.List;

/**
 * 我的钱包 --- the "value" of driver/center/wallet for one month, parsed by fastjson.
 */
public class DriverWalletVo {

	private double income;    //收入
	private double balance;   //余额
	private List<DriverWalletDetailVo> list;   //收支明细
	
	public double getIncome() {
		return income;
	}
	public void setIncome(double income) {
		this.income = income;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public List<DriverWalletDetailVo> getList() {
		return list;
	}
	public void setList(List<DriverWalletDetailVo> list) {
		this.list = list;
	}
	
}
