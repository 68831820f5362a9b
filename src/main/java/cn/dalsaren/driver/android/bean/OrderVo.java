/*
 * Carries one order's full detail as a plain bean: passenger, car type, addresses, requirement
 * codes, timing, price breakdown, coupon and assigned driver, each with a getter and a setter that
 * do no checks. xUtils' DbUtils maps it to the table ordervo with num as the _id key, while id and
 * orderid are ordinary data. Setters store nested objects and lists by reference and getters hand
 * the same references back, so a caller that edits a returned list edits this order too. Java
 * serialization of an instance needs every non-null nested object to be Serializable as well.
 */
package cn.dalsaren.driver.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @Description 订单详情
 * @filename OrderVo.java
 */
@Table(name = "ordervo")
public class OrderVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Local primary key in column _id; the class declares no accessor for it and toString does not
	 * print it.
	 */
	@Id(column = "_id")
	private long num;
	private long id;
	/**
	 * orderid sits beside id with its own setter; nothing in this class relates the two values.
	 */
	private long orderid;
	private long userid; // 用户id
	private String realname; // 乘客姓名
	private String phone; // 乘客电话

	/**
	 * An object here, unlike the plain string cartype in InitVo, so how it prints depends on
	 * CarTypeEntity.toString.
	 */
	private CarTypeEntity cartype;// 车型
	private int cityid;// 城市id

	private List<UserAddrVo> addrvos; // 地点
	private List<RequireCodeEntity> requirecodes; // 需求代码
	private String remarks; // 备注
	private int source; // 来源(1微信2android3ios)
	private String openid; // 用户标识
	private int state; // 状态(1待服务2待支付3已取消4已完成)
	private int iscomment; // 乘客是否已评价(0未评价1已评价)
	private int isPay;
	/**
	 * distance and duration are whole numbers while durationkm is a double; the class does no
	 * conversion between them.
	 */
	private int distance;
	private int duration;
	private double durationkm;
	private Date expfinishtime;    //预计到达时间

	/**
	 * toll is an int while every other money field below is a double, so it cannot hold fractional
	 * amounts.
	 */
	private int toll;
	/**
	 * The price parts are stored independently; nothing here computes allprice or payprice from
	 * the others, so a caller that edits one part must update any totals itself.
	 */
	private double allprice;
	private double price; // 阶梯价格
	private double startprice;
	private double superprice;
	private double serviceprice;
	private double couponsprice;
	private double payprice;
	private double balanceprice;

	/**
	 * couponsvo holds the coupon object while couponsprice holds an amount; they are set
	 * separately and never checked against each other.
	 */
	private CouponsVo couponsvo;
	private String cancelreason;
	private Date servicestime;
	private Date finishtime;
	/**
	 * Initialised to the construction time, so a fresh OrderVo reports when it was created until
	 * setAddtime replaces it; setAddtime(null) leaves it null.
	 */
	private Date addtime = new Date();
	private int timetype;     //0立即单，1预约单

	/**
	 * Coordinates are kept as strings, so callers must parse them before any numeric use; null
	 * means they were never set.
	 */
	private String lng;
	private String lat;

	private DriverVo drivervo;
	private double driverdistance;

	private int paytype; // (1.现金,2.乘客刷卡)

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public CarTypeEntity getCartype() {
		return cartype;
	}

	public void setCartype(CarTypeEntity cartype) {
		this.cartype = cartype;
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public List<UserAddrVo> getAddrvos() {
		return addrvos;
	}

	/**
	 * Stores the caller's list reference as is; a null list is accepted and later returned as
	 * null.
	 */
	public void setAddrvos(List<UserAddrVo> addrvos) {
		this.addrvos = addrvos;
	}

	public List<RequireCodeEntity> getRequirecodes() {
		return requirecodes;
	}

	public void setRequirecodes(List<RequireCodeEntity> requirecodes) {
		this.requirecodes = requirecodes;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	/**
	 * Returns the raw state code; no transition between states is enforced, so any int the setter
	 * received comes back.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIscomment() {
		return iscomment;
	}

	public void setIscomment(int iscomment) {
		this.iscomment = iscomment;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public double getDurationkm() {
		return durationkm;
	}

	public void setDurationkm(double durationkm) {
		this.durationkm = durationkm;
	}

	public int getToll() {
		return toll;
	}

	public void setToll(int toll) {
		this.toll = toll;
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

	public double getStartprice() {
		return startprice;
	}

	public void setStartprice(double startprice) {
		this.startprice = startprice;
	}

	public double getSuperprice() {
		return superprice;
	}

	public void setSuperprice(double superprice) {
		this.superprice = superprice;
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

	public double getPayprice() {
		return payprice;
	}

	public void setPayprice(double payprice) {
		this.payprice = payprice;
	}

	public double getBalanceprice() {
		return balanceprice;
	}

	public void setBalanceprice(double balanceprice) {
		this.balanceprice = balanceprice;
	}

	public CouponsVo getCouponsvo() {
		return couponsvo;
	}

	public void setCouponsvo(CouponsVo couponsvo) {
		this.couponsvo = couponsvo;
	}

	public String getCancelreason() {
		return cancelreason;
	}

	public void setCancelreason(String cancelreason) {
		this.cancelreason = cancelreason;
	}

	public Date getServicestime() {
		return servicestime;
	}

	public void setServicestime(Date servicestime) {
		this.servicestime = servicestime;
	}

	public Date getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(Date finishtime) {
		this.finishtime = finishtime;
	}

	public Date getExpfinishtime() {
		return expfinishtime;
	}

	public void setExpfinishtime(Date expfinishtime) {
		this.expfinishtime = expfinishtime;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public DriverVo getDrivervo() {
		return drivervo;
	}

	public void setDrivervo(DriverVo drivervo) {
		this.drivervo = drivervo;
	}

	public double getDriverdistance() {
		return driverdistance;
	}

	public void setDriverdistance(double driverdistance) {
		this.driverdistance = driverdistance;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public Date getAddtime() {
		return addtime;
	}

	public void setAddtime(Date addtime) {
		this.addtime = addtime;
	}

	/**
	 * An order whose timetype was never set reads 0, which the field note treats as an immediate
	 * order.
	 */
	public int getTimetype() {
		return timetype;
	}

	public void setTimetype(int timetype) {
		this.timetype = timetype;
	}

	/**
	 * Prints every field except num in a fixed order; nested objects and lists use their own
	 * toString, and null values print as null.
	 */
	@Override
	public String toString() {
		return "OrderVo [id=" + id + ", orderid=" + orderid + ", userid="
				+ userid + ", realname=" + realname + ", phone=" + phone
				+ ", cartype=" + cartype + ", cityid=" + cityid + ", addrvos="
				+ addrvos + ", requirecodes=" + requirecodes + ", remarks="
				+ remarks + ", source=" + source + ", openid=" + openid
				+ ", state=" + state + ", iscomment=" + iscomment + ", isPay="
				+ isPay + ", distance=" + distance + ", duration=" + duration
				+ ", durationkm=" + durationkm + ", toll=" + toll
				+ ", allprice=" + allprice + ", price=" + price
				+ ", startprice=" + startprice + ", superprice=" + superprice
				+ ", serviceprice=" + serviceprice + ", couponsprice="
				+ couponsprice + ", payprice=" + payprice + ", balanceprice="
				+ balanceprice + ", couponsvo=" + couponsvo
				+ ", cancelreason=" + cancelreason + ", servicestime="
				+ servicestime + ", finishtime=" + finishtime
				+ ", expfinishtime=" + expfinishtime + ", lng=" + lng
				+ ", lat=" + lat + ", drivervo=" + drivervo
				+ ", driverdistance=" + driverdistance + ", paytype=" + paytype
				+ ", addtime=" + addtime + ", timetype=" + timetype + "]";
	}
	
}
