/*
 * Groups two paged address lists, read through getGoods and getVirtual, each with its list and
 * String totals; with no setters, these fields can be set only from this package or by reflection.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AllAddress implements Serializable {
	GoodsAddress goods;
	VirtualAdrs virtuals;
	public GoodsAddress getGoods() {
		return goods;
	}
	public VirtualAdrs getVirtual() {
		return virtuals;
	}

	/**
	 * A non-static inner class, so each instance holds its enclosing AllAddress, and serialization
	 * writes that outer object along with it.
	 */
	public class GoodsAddress implements Serializable {
		ArrayList<Address> list;
		String totalCount;
		String totalPage;
		public ArrayList<Address> getList() {
			return list;
		}
		public String getTotalCount() {
			return totalCount;
		}
		public String getTotalPage() {
			return totalPage;
		}
	}

	public class VirtualAdrs implements Serializable {
		ArrayList<Address> list;
		String totalCount;
		String totalPage;
		public ArrayList<Address> getList() {
			return list;
		}
		public String getTotalCount() {
			return totalCount;
		}
		public String getTotalPage() {
			return totalPage;
		}
	}
}
