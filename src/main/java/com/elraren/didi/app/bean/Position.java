/*
 * Pairs a top value with a position. empty() builds one at 0, 0 flagged empty, and only isEmpty,
 * not the zeros, tells it apart from a constructed Position(0, 0).
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class Position implements Serializable {

	public int position = 0;
	public int top = 0;
	private boolean empty = false;

	/**
	 * Arguments run top first, then position.
	 */
	public Position(int top, int position) {
		this.top = top;
		this.position = position;
	}

	@Override
	public String toString() {
		return "first position :" + position + "; top=" + top;
	}

	public static Position empty() {
		Position position = new Position(0, 0);
		position.empty = true;
		return position;
	}

	public boolean isEmpty() {
		return empty;
	}
}
