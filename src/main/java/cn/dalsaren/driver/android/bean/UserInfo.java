/*
 * Holds a driver's account record as a plain bean: code, version, identity, contact, vehicle,
 * score and status fields, each with a getter and setter that do no checks. xUtils' DbUtils maps
 * it to the table userInfo with id as the _id key. Unlike InitVo, state, source, workstatus and
 * updatetime are all strings here.
 */
package cn.dalsaren.driver.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "userInfo")
public class UserInfo implements Serializable{

	/**
	 * Fixed serialization id; keeping it at 1 lets Java serialization read instances written
	 * before fields were added or removed.
	 */
	private static final long serialVersionUID = 1L;
	private int code;
	/**
	 * Boxed Long, so it stays null until set, whereas the primitive fields default to 0; unboxing
	 * a null version into a long throws NullPointerException.
	 */
	private Long version;
	/**
	 * Local key column _id, separate from driverid.
	 */
	@Id(column = "_id")
	private long id;
	private long driverid;
	private String name;
	private int ordercou;
	private String phone;
	private int cityid;
	private String photo;
	private String platenum;
	/**
	 * Holds only the car type id, not a car type object or name.
	 */
	private int cartypeid;
	private int orderscore;
	private String state;
	private String source;
	private String workstatus;
	/**
	 * Kept as raw text; no date parsing happens here.
	 */
	private String updatetime;

	
	public long getDriverid() {
		return driverid;
	}
	public void setDriverid(long driverid) {
		this.driverid = driverid;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrdercou() {
		return ordercou;
	}
	public void setOrdercou(int ordercou) {
		this.ordercou = ordercou;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getCityid() {
		return cityid;
	}
	public void setCityid(int cityid) {
		this.cityid = cityid;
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
	public int getCartypeid() {
		return cartypeid;
	}
	public void setCartypeid(int cartypeid) {
		this.cartypeid = cartypeid;
	}
	public int getOrderscore() {
		return orderscore;
	}
	public void setOrderscore(int orderscore) {
		this.orderscore = orderscore;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public String getWorkstatus() {
		return workstatus;
	}
	public void setWorkstatus(String workstatus) {
		this.workstatus = workstatus;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	/**
	 * Lists all sixteen instance fields in declaration order, with null strings and a null version
	 * printed as null.
	 */
	@Override
	public String toString() {
		return "UserInfo [code=" + code + ", version=" + version + ", id="
				+ id + ", driverid=" + driverid + ", name=" + name
				+ ", ordercou=" + ordercou + ", phone=" + phone + ", cityid="
				+ cityid + ", photo=" + photo + ", platenum=" + platenum
				+ ", cartypeid=" + cartypeid + ", orderscore=" + orderscore
				+ ", state=" + state + ", source=" + source + ", workstatus="
				+ workstatus + ", updatetime=" + updatetime + "]";
	}
	
}
