/*
 * Wraps a list of RaffleGoods with two String values, maxSeconds and time, kept as text and never
 * parsed here.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Raffle implements Serializable {

	private static final long serialVersionUID = 1L;
	String maxSeconds;
	String time;
	ArrayList<RaffleGoods> list;

	public String getMaxSeconds() {
		return maxSeconds;
	}

	public void setMaxSeconds(String maxSeconds) {
		this.maxSeconds = maxSeconds;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns the held list itself, so changes made by the caller show in this object; null until
	 * setList.
	 */
	public ArrayList<RaffleGoods> getList() {
		return list;
	}

	public void setList(ArrayList<RaffleGoods> list) {
		this.list = list;
	}

}
