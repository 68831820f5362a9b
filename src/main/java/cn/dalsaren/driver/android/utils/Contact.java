/*
 * Holds the server base addresses, the endpoint addresses built from them, the number-format type
 * codes, and cache directory names used across the app.
 */
package cn.dalsaren.driver.android.utils;

/**
 * 全局变量
 * 
 */
public class Contact {
	public static String UNDER_LINE = "http://192.168.1.18:8083/"; // 本地服务器
	public static String HAND_URL = "http://driver.haulage.example/"; // 正式服务器

	/**
	 * Each endpoint string is concatenated from HAND_URL once, during class initialization, so
	 * reassigning HAND_URL at runtime leaves these values unchanged.
	 */
	public static String GET_CODE = HAND_URL + "login/getcode";
	public static String VALIDATE = HAND_URL + "login/validate";
	public static String ORDER_INFO = HAND_URL + "order/detail"; // 获得订单详情
	/**
	 * Passed as returnType to FormatUtils.formatIntData to choose whole-number or one-decimal
	 * output.
	 */
	public static final int TYPE_INT = 0;
	public static final int TYPE_FLOAT = 1;

	public static String IMAGE_PATH = "dalsarenImg";
	public static String CACHEPATH = "esuyuncache";
	public static String INIT_URL = HAND_URL + "init";
	public static String LOGIN_URL = HAND_URL + "login/val";
	public static String GG_URL = HAND_URL + "notice/list";// 通知公告url
	/**
	 * TouChuanReceiver appends a driverid, phone, orderid and source query string to this base.
	 */
	public static String GET_PUSH_DD_URL = HAND_URL + "order/getpushorder"; // 推送订单下载
	public static String QD_URL = HAND_URL + "order/graborder"; // 抢单接口
	/**
	 * 抢单后返回状态
	 */
	public static String QD_STATUS_URL = HAND_URL + "order/grabstatus";
	public static String QD_LIST_URL = HAND_URL + "order/graborders"; // 司机抢单列表
	public static String ORDER_FORM_LIST_URL = HAND_URL + "order/list"; // 订单列表
	public static String CANCLE_ORDER_URL = HAND_URL + "order/cancel"; // 取消该单
	public static String CONTINUE_PUSH_URL = HAND_URL + "order/customallot"; // 继续下单
	// ==============开始出发=================================
	public static String IS_GOING_URL = HAND_URL + "order/proceed"; // 是否已经启程
	public static String ARIVE_URL = HAND_URL + "order/arrive"; // 是否已经到达
	public static String IS_CAR_GOING_URL = HAND_URL + "order/received"; // 是否已经接到货
	// ==============结束订单=================================
	public static String ORDER_FORM_FINISH_URL = HAND_URL + "order/complete"; // 结束订单
	/**
	 * CommitLocationService sends the position reports here as a GET with query parameters.
	 */
	public static String COMMIT_DRIVER_LOCATION_URL = HAND_URL
			+ "driver/center/reportposition"; // 上报司机位置
	/*
	 * 我的钱包
	 */
	public static String WDQB_URL = HAND_URL + "driver/center/wallet";
	/*
	 * 用户积分
	 */
	public static String YHJF_URL = HAND_URL + "driver/center/integral";
	/*
	 * 反馈意见
	 */
	public static String FKYJ_YRL = HAND_URL + "driver/center/feedback";
	/*
	 * 版本升级
	 */
	public static String BBSJ_URL = HAND_URL + "driver/center/upgrade";
	/*
	 * 服务帮助页面
	 */
	public static String FWBZ_URL = "http://weixin.haulage.example/explain/fubz/?cityid=%s";
	/**
	 * 可选城市列表
	 */
	public static String CITY_LIST_URL = "http://driver.haulage.example/city/list";
}
