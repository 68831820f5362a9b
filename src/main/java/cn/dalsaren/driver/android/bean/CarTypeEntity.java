/*
 * Has no fields. serialVersionUID is pinned at 1, so the stream does not depend on a computed
 * class hash.
 */
package cn.dalsaren.driver.android.bean;

import java.io.Serializable;

/**
 * 车型 --- held by OrderVo; nothing reads its content, so fastjson skips the keys it carries.
 * OrderVo is Serializable, so this must be too.
 */
public class CarTypeEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
}
