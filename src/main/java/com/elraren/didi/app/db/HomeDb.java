package com.elraren.didi.app.db;

import android.content.Context;

import com.elraren.didi.xutils.DbUtils;
import com.elraren.didi.xutils.db.sqlite.Selector;
import com.elraren.didi.xutils.db.sqlite.WhereBuilder;
import com.elraren.didi.xutils.exception.DbException;

import java.util.ArrayList;

/**
 * 本地数据库管理者
 */
public class HomeDb<T> {
	/* 保存DbUtils数据库实例 */
	private DbUtils db;

	/**
	 * Shared instance, created lazily on the first getInstance call and kept until setManagerNull
	 * clears it.
	 */
	private static HomeDb manager;

	private HomeDb(Context context) {
		// Every instance opens the same fixed database name, so all callers share one store.
		db = DbUtils.create(context, "huogou_db");// 得到数据库实例
	}

	/**
	 * Only the Context from the first call is used; later contexts are ignored until the instance
	 * is cleared.
	 */
	public static HomeDb getInstance(Context context) {
		if (manager == null) {
			manager = new HomeDb(context);
		}
		return manager;
	}

	public static void setManagerNull() {
		if (manager != null) {
			manager = null;
		}
	}

	/**
	 * @Title save
	 * @Description 保存一条记录到数据库中
	 * @param ject
	 * @return void
	 * @throws
	 */
	public void save(Object ject) {
		// Failures are printed and swallowed; callers cannot tell whether the write happened.
		try {
			db.save(ject);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title update
	 * @Description修改数据库中满足条件的记录,
	 * @param ject
	 * @param where
	 *            修改的条件 例如：where="id= 3"
	 * @return void
	 * @throws
	 */
	public void update(Object ject, String where) {
		try {
			db.update(ject, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void update(Object ject, WhereBuilder whereBuilder,
			String... updateColumnNames) {
		try {
			db.update(ject, whereBuilder, updateColumnNames);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title queryAll
	 * @Description 查询表中所有数据
	 * @param t
	 *            ：可为User类或其他任意类
	 * @return ArrayList<T>
	 * @throws
	 */
	public ArrayList<T> queryAll(T t) {
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		ArrayList<T> huoList = null;

		try {
			// The argument is used only for its runtime class; its field values do not filter
			// rows.
			huoList = (ArrayList) db.findAll(t.getClass());
		} catch (DbException e) {
			e.printStackTrace();
		}
		return huoList;
	}

	/**
	 * @Title queryAllOfWhere
	 * @Description查询表中满足where的所有数据
	 * @param t
	 * @param selector
	 * @return ArrayList<T>
	 * @throws
	 */
	public ArrayList<T> queryAllOfWhere(T t, Selector selector) {
		ArrayList<T> l = null;
		try {
			// The selector alone decides table and filter.
			l = (ArrayList) db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * @Title delItemData
	 * @Description删除数据库中一条记录，按对象删除,详见框架文档
	 * @param t
	 * @return void
	 * @throws
	 */
	public void delItemData(T t) {
		try {
			db.delete(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title delDataWhere
	 * @Description删除数据库中满足条件的记录,详见框架文档
	 * @param t
	 * @param whereBuilder
	 *            where 条件限定 例 如:where.appendWhere("userId", "=", "123");这
	 *            句代表userId=123
	 * @return void
	 * @throws
	 */
	public void delDataWhere(T t, WhereBuilder whereBuilder) {
		try {
			// Rows are chosen from the table of t's runtime class, filtered by whereBuilder.
			db.delete(t.getClass(), whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title delDataAll
	 * @Description删除表中所有数据
	 * @param t
	 * @return void
	 * @throws
	 */
	public void delDataAll(T t) {
		try {
			// Clears the whole table for t's runtime class; t's own values are not consulted.
			db.deleteAll(t.getClass());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
