/*
 * The entity has no column besides its key, so a saved record tells that a tap happened but not
 * which notice was tapped.
 */
package cn.dalsaren.driver.android.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 已点击的公告 --- stored by xUtils DbUtils in the "gongGaoClicked" table, one record per tap. The
 * long id is the table key, assigned by DbUtils on save, so the row position GgFragment sets is not
 * kept; nothing reads the records back.
 */
@Table(name="gongGaoClicked")
public class GongGaoClicked {
	/**
	 * The column is named _id, not id, so raw queries on this table must use _id.
	 */
	@Id(column = "_id")
	private long id;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
}
