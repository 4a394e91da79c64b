/*
 * Stands in for SwipeMenuCreator of the swipe-menu list library (com.baoyz.swipemenulistview, not
 * served here): fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
