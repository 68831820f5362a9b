/*
 * Holds one driver's profile and statistics as a plain bean: each private field has a getter and a
 * setter that read or write it with no checks. xUtils' DbUtils maps the class to the table initvo,
 * with the id field as the _id key column. The class is Serializable, so a whole instance can be
 * written with Java serialization. Fields that are never set keep Java defaults, which are 0 for
 * numbers and null for strings.
 */
package cn.dalsaren.driver.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="initvo")
public class InitVo implements Serializable{
	/**
	 * Fixed at 1 so Java serialization can still read streams written before fields were added or
	 * removed; changing it makes those older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key of the initvo table, stored in column _id; it is separate from driverid, which
	 * the class carries as ordinary data.
	 */
	@Id(column = "_id")
	private long id;
	private long orderReleaseCou;   //可抢订单数量
	private String beforeStr;
	private String afterStr;
	private int cityid;
	private long driverid;
	private String name;
	private String phone;
	private String photo;
	private String platenum;
	private int orderscore;
	private int ordercou;
	private int workstatus;
	private int ranking;
	private int successratio;
	private int balance;
	private int integral;
	private String cartype;
	/**
	 * The three month fields are declared apart from the rest but work the same way: plain ints
	 * that default to 0 until set.
	 */
	private int monthordercou;
	private int monthranking;
	private int monthsuccessratio;
	
	
	public int getMonthordercou() {
		return monthordercou;
	}
	public void setMonthordercou(int monthordercou) {
		this.monthordercou = monthordercou;
	}
	public int getMonthranking() {
		return monthranking;
	}
	public void setMonthranking(int monthranking) {
		this.monthranking = monthranking;
	}
	public int getMonthsuccessratio() {
		return monthsuccessratio;
	}
	public void setMonthsuccessratio(int monthsuccessratio) {
		this.monthsuccessratio = monthsuccessratio;
	}
	/**
	 * These three fields are declared after some methods, which makes no difference in Java; each
	 * is a plain string that stays null until its setter runs.
	 */
	private String cityname;           //城市名
	private String servicenhone;       //紧急服务电话
	private String worktime;           //出工时间
	
	
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getServicenhone() {
		return servicenhone;
	}
	public void setServicenhone(String servicenhone) {
		this.servicenhone = servicenhone;
	}
	public String getWorktime() {
		return worktime;
	}
	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getOrderReleaseCou() {
		return orderReleaseCou;
	}
	
	public void setOrderReleaseCou(long orderReleaseCou) {
		this.orderReleaseCou = orderReleaseCou;
	}
	public String getBeforeStr() {
		return beforeStr;
	}
	public void setBeforeStr(String beforeStr) {
		this.beforeStr = beforeStr;
	}
	public String getAfterStr() {
		return afterStr;
	}
	public void setAfterStr(String afterStr) {
		this.afterStr = afterStr;
	}
	public int getRanking() {
		return ranking;
	}
	
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public int getSuccessratio() {
		return successratio;
	}
	public void setSuccessratio(int successratio) {
		this.successratio = successratio;
	}
	public int getBalance() {
		return balance;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	/**
	 * Static accessor for the serialization constant; it always returns 1 and has no matching
	 * setter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
	}
	public long getDriverid() {
		return driverid;
	}
	public void setDriverid(long driverid) {
		this.driverid = driverid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getPlatenum() {
		return platenum;
	}
	public void setPlatenum(String platenum) {
		this.platenum = platenum;
	}
	public int getOrderscore() {
		return orderscore;
	}
	public void setOrderscore(int orderscore) {
		this.orderscore = orderscore;
	}
	public int getOrdercou() {
		return ordercou;
	}
	public void setOrdercou(int ordercou) {
		this.ordercou = ordercou;
	}
	public int getWorkstatus() {
		return workstatus;
	}
	public void setWorkstatus(int workstatus) {
		this.workstatus = workstatus;
	}
	/**
	 * Builds a one-line debug string from id through cartype; monthordercou, monthranking,
	 * monthsuccessratio, cityname, servicenhone and worktime are left out, and null strings print
	 * as the text null.
	 */
	@Override
	public String toString() {
		return "InitVo [id=" + id + ", orderReleaseCou=" + orderReleaseCou
				+ ", beforeStr=" + beforeStr + ", afterStr=" + afterStr
				+ ", cityid=" + cityid + ", driverid=" + driverid + ", name="
				+ name + ", phone=" + phone + ", photo=" + photo
				+ ", platenum=" + platenum + ", orderscore=" + orderscore
				+ ", ordercou=" + ordercou + ", workstatus=" + workstatus
				+ ", ranking=" + ranking + ", successratio=" + successratio
				+ ", balance=" + balance + ", integral=" + integral
				+ ", cartype=" + cartype + "]";
	}
	
	
	
	
	
}
