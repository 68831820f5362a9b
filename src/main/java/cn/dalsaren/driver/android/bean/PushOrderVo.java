/*
 * Holds the fields of a pushed order as a plain bean: distance, timing, addresses, requirement
 * codes, remarks, price parts, pay type and the driver's distance to it, each behind a getter and
 * setter that do no checks. xUtils' DbUtils maps it to the table pushOrderVo, and the class is
 * Serializable.
 */
package cn.dalsaren.driver.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(name = "pushOrderVo")
public class PushOrderVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primary key in column _id, separate from orderid; the class declares no getter or setter for
	 * it.
	 */
	@Id(column = "_id")
	private long id;
	private long orderid;
	/**
	 * Held as a double here, whereas OrderVo keeps its distance as an int.
	 */
	private double distance; // 公里
	private int timetype;    //0立即单  1预约单
	/**
	 * Null until set; unlike addtime in OrderVo, no default time is assigned.
	 */
	private Date servicetime;
	private List<UserAddrVo> addrvos;
	/**
	 * Uses RequireCodeVo, whereas OrderVo holds requirement codes as RequireCodeEntity, so the two
	 * lists are not interchangeable without conversion.
	 */
	private List<RequireCodeVo> requirecodes;
	private String remarks; // 备注
	/**
	 * allprice, price, serviceprice and couponsprice are stored as given; nothing here adds or
	 * subtracts them.
	 */
	private double allprice; // 修改后总价格
	private double price; // 阶梯价格
	private double serviceprice;// 服务费
	private double couponsprice;// 优惠券金额
	private int paytype;// (1.现金,2.乘客刷卡)

	private double driverdistance;  //司机位置到查看订单的距离
	
	public double getDriverdistance() {
		return driverdistance;
	}

	public void setDriverdistance(double driverdistance) {
		this.driverdistance = driverdistance;
	}

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Date getServicetime() {
		return servicetime;
	}

	public void setServicetime(Date servicetime) {
		this.servicetime = servicetime;
	}

	public List<UserAddrVo> getAddrvos() {
		return addrvos;
	}

	public void setAddrvos(List<UserAddrVo> addrvos) {
		this.addrvos = addrvos;
	}

	public List<RequireCodeVo> getRequirecodes() {
		return requirecodes;
	}

	public void setRequirecodes(List<RequireCodeVo> requirecodes) {
		this.requirecodes = requirecodes;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public double getAllprice() {
		return allprice;
	}

	public void setAllprice(double allprice) {
		this.allprice = allprice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getServiceprice() {
		return serviceprice;
	}

	public void setServiceprice(double serviceprice) {
		this.serviceprice = serviceprice;
	}

	public double getCouponsprice() {
		return couponsprice;
	}

	public void setCouponsprice(double couponsprice) {
		this.couponsprice = couponsprice;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public int getTimetype() {
		return timetype;
	}

	public void setTimetype(int timetype) {
		this.timetype = timetype;
	}

	/**
	 * Prints orderid through paytype; id and driverdistance are not included, and null values
	 * print as null.
	 */
	@Override
	public String toString() {
		return "PushOrderVo [orderid=" + orderid + ", distance=" + distance
				+ ", timetype=" + timetype + ", servicetime=" + servicetime
				+ ", addrvos=" + addrvos + ", requirecodes=" + requirecodes
				+ ", remarks=" + remarks + ", allprice=" + allprice
				+ ", price=" + price + ", serviceprice=" + serviceprice
				+ ", couponsprice=" + couponsprice + ", paytype=" + paytype
				+ "]";
	}
   
	
}
