/*
 * Turns a number into a comma-grouped string, either rounded to a whole number or to one decimal
 * place, as chosen by a Contact type code.
 */
package cn.dalsaren.driver.android.utils;

import java.text.DecimalFormat;

/**
 * 数字输出格式化工具类
 */
public class FormatUtils {

	/**
	 * 格式化浮点类型或整型数字为字符串,用逗号分割。
	 * 
	 * @param num     要格式化的数字
	 * @param returnType  返回类型,是浮点数或整型
	 * @return        返回字符串
	 */
	public static String formatIntData(float num, int returnType) {
		String intString = null;
		if (num == 0) // 如果数字为0
		{
			intString = "0";
		} else if (returnType == Contact.TYPE_INT) // 如果是整形数字
		{
			// DecimalFormat rounds HALF_EVEN by default, so 1234567.6f gives 1,234,568.
			DecimalFormat df = new DecimalFormat("#,###,###");
			intString = "" + df.format(num);
		} else if (returnType == Contact.TYPE_FLOAT) // 如果是浮点数
		{
			// 1234.56f gives 1,234.6; a returnType that is neither code leaves the result null.
			DecimalFormat df = new DecimalFormat("#,###,###.0");
			intString = "" + df.format(num);
		}
		return intString;
	}

}
