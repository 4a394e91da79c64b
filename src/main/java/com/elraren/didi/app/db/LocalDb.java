/*
 * Answers province, city and district lookups from a JSON raw resource. Gson parses the resource
 * once into a static list that every instance shares, and getAreas scans that list for entries
 * with the given parent id.
 */
package com.elraren.didi.app.db;

import android.content.Context;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.Area;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地地区数据（省、市、区三级），随应用发布在 res/raw/areas.json：
 * 每行 {id, parent_id, name}，省的 parent_id 为 0，市的是省的 id，区的是市的 id。
 * 文件只读一次，之后每次 new LocalDb(context) 都用内存里的数据。
 */
public class LocalDb {

	/** 全部地区，按文件里的顺序；第一次用到时读入 */
	private static List<Area> allAreas;

	/**
	 * Keeps the application context when one exists, so an instance does not hold on to an
	 * Activity.
	 */
	private final Context context;

	public LocalDb(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	/**
	 * 取某地区的下一级
	 * 
	 * @param parentId
	 *            0 取全部省；省的 id 取它的市；市的 id 取它的区
	 * @return 新的列表，没有下级时为空列表（不为 null）
	 */
	public ArrayList<Area> getAreas(int parentId) {
		ArrayList<Area> result = new ArrayList<Area>();
		// Scans every area on each call; the matches keep their file order.
		for (Area area : load(context)) {
			if (area.getParent_id() == parentId) {
				result.add(area);
			}
		}
		return result;
	}

	/**
	 * Synchronized so that concurrent first calls parse the resource only once and see the same
	 * cached list.
	 */
	private static synchronized List<Area> load(Context context) {
		if (allAreas == null) {
			List<Area> list = null;
			InputStream in = null;
			try {
				in = context.getResources().openRawResource(R.raw.areas);
				Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
				list = new Gson().fromJson(reader, new TypeToken<ArrayList<Area>>() {
				}.getType());
			} catch (RuntimeException e) {
				// Gson parse errors and a missing resource are runtime exceptions; they leave list
				// null.
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// 关闭失败不影响已读出的数据
					}
				}
			}
			if (list == null) {
				// 读不出时返回空数据，下次再试
				return Collections.emptyList();
			}
			// The cache is read-only, so callers cannot change the shared data; getAreas copies
			// the matches into a new list.
			allAreas = Collections.unmodifiableList(list);
		}
		return allAreas;
	}
}
