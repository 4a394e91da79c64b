/*
 * Stands in for DbUtils of the app's vendored xUtils copy (not in the first commit): a small object store
 * over android.database.sqlite.SQLiteDatabase.
 * Mapping: one table per class, named after the full class name with '.' turned into '_'. An int or long
 * field named "id" is the autoincrement primary key; every other non-static, non-transient field of type
 * String, int, long, boolean, double or float is a column of the same name. Tables are made on the first
 * write; reading a table that does not exist yet answers null. Values always go as '?' arguments.
 */
package com.elraren.didi.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elraren.didi.xutils.db.sqlite.Selector;
import com.elraren.didi.xutils.db.sqlite.WhereBuilder;
import com.elraren.didi.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DbUtils {

	private static final HashMap<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	private final HashSet<String> createdTables = new HashSet<String>();

	private DbUtils(Context context, String dbName) {
		database = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/** 每个数据库文件一个实例 */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getApplicationContext().getDatabasePath(dbName).getPath();
		DbUtils db = instances.get(path);
		if (db == null) {
			db = new DbUtils(context, dbName);
			instances.put(path, db);
		}
		return db;
	}

	/** 插入一行；自增 id 写回对象 */
	public synchronized void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			createTableIfNeeded(type);
			long rowId = database.insertOrThrow(tableName(type), null, values(entity, null));
			Field id = autoIncrementId(type);
			// The new row id is written back into an int or long id field, whereas the library's
			// save leaves the object's id as it is and offers saveBindingId for that.
			if (id != null) {
				if (id.getType() == int.class) {
					id.setInt(entity, (int) rowId);
				} else {
					id.setLong(entity, rowId);
				}
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** 按 id 修改；给了列名时只改这些列 */
	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		Field id = idField(entity.getClass());
		if (id == null) {
			throw new DbException("no id field in " + entity.getClass().getName());
		}
		try {
			update(entity, WhereBuilder.b("id", "=", id.get(entity)), updateColumnNames);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** 修改满足条件的行；给了列名时只改这些列 */
	public synchronized void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames)
			throws DbException {
		Class<?> type = entity.getClass();
		try {
			createTableIfNeeded(type);
			database.update(tableName(type), values(entity, updateColumnNames), whereBuilder.toSql(),
					whereBuilder.getArgs());
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** 表里所有行；表还不存在时为 null */
	public List<?> findAll(Class<?> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** 满足条件的行；表还不存在时为 null */
	public synchronized List<?> findAll(Selector selector) throws DbException {
		// Returns List<?>, so callers must cast each element, whereas the library's findAll is
		// generic and gives a List of the entity type.
		Class<?> type = selector.getEntityType();
		WhereBuilder where = selector.getWhereBuilder();
		try {
			if (!tableExists(type)) {
				return null;
			}
			ArrayList<Object> list = new ArrayList<Object>();
			Cursor cursor = database.query(tableName(type), null, where == null ? null : where.toSql(),
					where == null ? null : where.getArgs(), null, null, null);
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field field : columnFields(type)) {
						int index = cursor.getColumnIndex(field.getName());
						if (index >= 0) {
							readColumn(cursor, index, field, entity);
						}
					}
					list.add(entity);
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	/** 按 id 删除一行 */
	public synchronized void delete(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		if (id == null) {
			throw new DbException("no id field in " + entity.getClass().getName());
		}
		try {
			delete(entity.getClass(), WhereBuilder.b("id", "=", id.get(entity)));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** 删除满足条件的行 */
	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			// A missing table is created before the delete; deleteAll and update do the same. The
			// library instead returns without touching the database when the table does not exist.
			createTableIfNeeded(entityType);
			database.delete(tableName(entityType), whereBuilder.toSql(), whereBuilder.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** 清空表 */
	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTableIfNeeded(entityType);
			database.delete(tableName(entityType), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static String tableName(Class<?> type) {
		return "\"" + type.getName().replace('.', '_') + "\"";
	}

	private boolean tableExists(Class<?> type) {
		if (createdTables.contains(type.getName())) {
			return true;
		}
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { type.getName().replace('.', '_') });
		try {
			if (cursor.moveToFirst()) {
				createdTables.add(type.getName());
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	private void createTableIfNeeded(Class<?> type) {
		if (tableExists(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
		List<Field> fields = columnFields(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append('"').append(field.getName()).append("\" ");
			if (field.equals(autoIncrementId(type))) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(columnType(field.getType()));
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
		createdTables.add(type.getName());
	}

	private static String columnType(Class<?> fieldType) {
		if (fieldType == String.class) {
			return "TEXT";
		}
		if (fieldType == double.class || fieldType == float.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	/** the mapped fields of the class and its superclasses */
	private static List<Field> columnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				Class<?> t = field.getType();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				// Only these six types are mapped. Boxed types such as Integer, dates and the
				// other types the library converts are left out without an error, and column
				// annotations are not read.
				if (t == String.class || t == int.class || t == long.class || t == boolean.class
						|| t == double.class || t == float.class) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field field : columnFields(type)) {
			if ("id".equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	private static Field autoIncrementId(Class<?> type) {
		Field id = idField(type);
		if (id != null && (id.getType() == int.class || id.getType() == long.class)) {
			return id;
		}
		return null;
	}

	private static ContentValues values(Object entity, String[] onlyColumns) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		Field autoId = autoIncrementId(entity.getClass());
		List<String> only = onlyColumns == null || onlyColumns.length == 0 ? null : Arrays.asList(onlyColumns);
		for (Field field : columnFields(entity.getClass())) {
			String name = field.getName();
			if (field.equals(autoId) || (only != null && !only.contains(name))) {
				continue;
			}
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			} else {
				values.put(name, (Float) value);
			}
		}
		return values;
	}

	private static void readColumn(Cursor cursor, int index, Field field, Object entity)
			throws IllegalAccessException {
		Class<?> t = field.getType();
		if (t == String.class) {
			field.set(entity, cursor.isNull(index) ? null : cursor.getString(index));
		} else if (cursor.isNull(index)) {
			return;
		} else if (t == int.class) {
			field.setInt(entity, cursor.getInt(index));
		} else if (t == long.class) {
			field.setLong(entity, cursor.getLong(index));
		} else if (t == boolean.class) {
			field.setBoolean(entity, cursor.getInt(index) != 0);
		} else if (t == double.class) {
			field.setDouble(entity, cursor.getDouble(index));
		} else {
			field.setFloat(entity, cursor.getFloat(index));
		}
	}
}
