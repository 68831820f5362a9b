// Stand-in for xUtils 2's DbUtils, written from this app's calls: create(context, dbName), findAll, save, saveAll,
// saveOrUpdateAll, deleteAll; an SQLite table per bean class, columns from its plain fields and lists (JSON text),
// @Id as the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final Map<String, DbUtils> DATABASES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();
	/**
	 * Fewer types than xUtils 2, which also stores char, byte[] and java.sql.Date fields; fields
	 * of those types get no column here.
	 */
	private static final List<Class<?>> SIMPLE_TYPES = Arrays.<Class<?>>asList(int.class, Integer.class,
			long.class, Long.class, short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class,
			double.class, Double.class, float.class, Float.class, String.class, Date.class);

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** One database (and one DbUtils) per name. */
	public static synchronized DbUtils create(Context context, String dbName) {
		DbUtils dbUtils = DATABASES.get(dbName);
		if (dbUtils == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			dbUtils = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			DATABASES.put(dbName, dbUtils);
		}
		return dbUtils;
	}

	/** All rows, in insertion order; an empty list when nothing was stored. */
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		// When the class's table was never created, this stub creates it and returns an empty
		// list, whereas xUtils 2 returns null.
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			TableInfo table = table(entityType);
			cursor = db.query(quote(table.name), null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				list.add(entityType.cast(table.read(cursor)));
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public synchronized void save(Object entity) throws DbException {
		try {
			insert(table(entity.getClass()), entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Inserts every entity in one transaction. */
	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(table(entity.getClass()), entity);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	/** Updates the row of each entity whose (non-zero) id is stored, inserts the others; one transaction. */
	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				TableInfo table = table(entity.getClass());
				Object id = table.idField == null ? null : table.idField.get(entity);
				boolean hasId = id != null && !(id instanceof Number && ((Number) id).longValue() == 0);
				if (!hasId || db.update(quote(table.name), table.values(entity), quote(table.idColumn) + " = ?",
						new String[] { String.valueOf(id) }) == 0) {
					// The new row's generated id is not written back into the entity, unlike
					// xUtils 2, whose saveOrUpdate binds it to the entity's id field.
					insert(table, entity);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			db.delete(quote(table(entityType).name), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void insert(TableInfo table, Object entity) throws IllegalAccessException {
		// an auto id alone still inserts a row: NULL into the INTEGER PRIMARY KEY makes a new id
		db.insertOrThrow(quote(table.name), table.autoId ? quote(table.idColumn) : null, table.values(entity));
	}

	/** The table for the class, created if it does not exist yet. */
	private TableInfo table(Class<?> type) {
		TableInfo table;
		synchronized (TABLES) {
			table = TABLES.get(type);
			if (table == null) {
				table = new TableInfo(type);
				TABLES.put(type, table);
			}
		}
		db.execSQL(table.createSql());
		return table;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static class TableInfo {
		final Class<?> type;
		final String name;
		final List<Field> fields = new ArrayList<Field>();
		Field idField;
		String idColumn;
		boolean autoId;

		TableInfo(Class<?> type) {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			name = table != null ? table.name() : type.getName().replace('.', '_');
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// List fields become JSON text columns here; xUtils 2 has no built-in column
					// type for a List and does not store such fields.
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| !(SIMPLE_TYPES.contains(field.getType()) || field.getType() == List.class)) {
						continue;
					}
					field.setAccessible(true);
					Id id = field.getAnnotation(Id.class);
					if (id != null && idField == null) {
						idField = field;
						idColumn = id.column().length() > 0 ? id.column() : field.getName();
					} else {
						fields.add(field);
					}
				}
			}
			if (idField == null) {
				for (Field field : fields) {
					if (field.getName().equals("id") || field.getName().equals("_id")) {
						idField = field;
						idColumn = field.getName();
						break;
					}
				}
				fields.remove(idField);
			}
			if (idField != null) {
				Class<?> t = idField.getType();
				autoId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
			}
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
			if (idField != null) {
				sql.append(quote(idColumn)).append(autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT"
						: " " + sqlType(idField.getType()) + " PRIMARY KEY");
			}
			for (Field field : fields) {
				if (sql.charAt(sql.length() - 1) != '(') {
					sql.append(", ");
				}
				sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			}
			return sql.append(")").toString();
		}

		/** Column values of the entity; an auto id is left out. Keys are quoted column names. */
		ContentValues values(Object entity) throws IllegalAccessException {
			ContentValues values = new ContentValues();
			if (idField != null && !autoId) {
				put(values, idColumn, idField.get(entity));
			}
			for (Field field : fields) {
				put(values, field.getName(), field.get(entity));
			}
			return values;
		}

		Object read(Cursor cursor) throws Exception {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			if (idField != null) {
				set(entity, idField, cursor, idColumn);
			}
			for (Field field : fields) {
				set(entity, field, cursor, field.getName());
			}
			return entity;
		}

		private static String sqlType(Class<?> t) {
			if (t == String.class || t == List.class) {
				return "TEXT";
			}
			if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
				return "REAL";
			}
			return "INTEGER";
		}

		private static void put(ContentValues values, String column, Object value) {
			String key = quote(column);
			if (value == null) {
				values.putNull(key);
			} else if (value instanceof String) {
				values.put(key, (String) value);
			} else if (value instanceof List) {
				values.put(key, JSON.toJSONString(value));
			} else if (value instanceof Boolean) {
				values.put(key, ((Boolean) value) ? 1L : 0L);
			} else if (value instanceof Date) {
				values.put(key, ((Date) value).getTime());
			} else if (value instanceof Double || value instanceof Float) {
				values.put(key, ((Number) value).doubleValue());
			} else {
				values.put(key, ((Number) value).longValue());
			}
		}

		private static void set(Object entity, Field field, Cursor cursor, String column)
				throws IllegalAccessException {
			int i = cursor.getColumnIndex(column);
			if (i < 0) {
				return;
			}
			Class<?> t = field.getType();
			if (cursor.isNull(i)) {
				if (!t.isPrimitive()) {
					field.set(entity, null);
				}
				return;
			}
			Object value;
			if (t == String.class) {
				value = cursor.getString(i);
			} else if (t == int.class || t == Integer.class) {
				value = cursor.getInt(i);
			} else if (t == long.class || t == Long.class) {
				value = cursor.getLong(i);
			} else if (t == short.class || t == Short.class) {
				value = cursor.getShort(i);
			} else if (t == byte.class || t == Byte.class) {
				value = (byte) cursor.getInt(i);
			} else if (t == boolean.class || t == Boolean.class) {
				value = cursor.getInt(i) != 0;
			} else if (t == double.class || t == Double.class) {
				value = cursor.getDouble(i);
			} else if (t == float.class || t == Float.class) {
				value = cursor.getFloat(i);
			} else if (t == List.class) {
				value = JSON.parseArray(cursor.getString(i),
						(Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]);
			} else {
				value = new Date(cursor.getLong(i));
			}
			field.set(entity, value);
		}
	}
}
