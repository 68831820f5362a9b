/*
 * An address bean with a numeric id, place name, city, district, street detail, a contact person
 * and that person's phone. DDXQ_TJD_Adapter uses the id as each stop's item id and joins name,
 * city and district into the row text. Every field is a primitive or a String, so the pinned
 * serialVersionUID is enough for Intent transport.
 */
package cn.dalsaren.driver.android.bean;

import java.io.Serializable;

/**
 * 订单地址 --- one address of an order (start, stops, destination), nested in OrderVo and
 * PushOrderVo. PushOrderVo travels in Intents, so this must stay Serializable.
 */
public class UserAddrVo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive long, so an address sent without an id reads as 0, and several such stops share
	 * item id 0.
	 */
	private long id;
	private String name;         //地点名称
	/**
	 * DDXQ_TJD_Adapter shows the bracketed form only when city and district are both non-null.
	 * Either one missing leaves just the name.
	 */
	private String city;         //城市
	private String district;     //区县
	private String detailaddr;   //详细地址
	private String phone;        //联系电话
	private String contact;      //联系人
	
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
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDetailaddr() {
		return detailaddr;
	}
	public void setDetailaddr(String detailaddr) {
		this.detailaddr = detailaddr;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	
}
