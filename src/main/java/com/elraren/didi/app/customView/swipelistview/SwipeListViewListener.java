package com.elraren.didi.app.customView.swipelistview;

/**
 * Swipe Callback methods
 */
public interface SwipeListViewListener {

  /**
   * Called when open animation finishes
   *
   * @param position         Position of the item
   * @param toRight True if open to right, false if open to left
   */
  void onOpened(int position, boolean toRight);

  /**
   * Called when close animation finishes
   *
   * @param position        Position of the item
   * @param fromRight True if has moved to right, false if has moved to left
   */
  void onClosed(int position, boolean fromRight);

  /**
   * Called when the list changed
   */
  void onListChanged();

  /**
   * Used when user want change swipe list mode on some rows
   *
   * @param position Position
   * @return SWIPE_MODE_DEFAULT, SWIPE_MODE_BOTH, SWIPE_MODE_RIGHT or SWIPE_MODE_LEFT or SWIPE_MODE_NONE
   */
  int onChangeSwipeMode(int position);

  /**
   * Called when the user clicks on an item
   *
   * @param position Position of clicked item
   */
  void onClickFrontView(int position);

  /**
   * Called when the user clicks on an item
   *
   * @param position Position of clicked item
   */
  void onClickBackView(int position);

  /**
   * Called when the user starts swiping
   */
  void onStartOpen(int position, int action, boolean right);

  /**
   * Called when the user starts swiping
   */
  void onStartClose(int position, boolean right);

  /**
   * Called when the user is in the dismiss
   *
   * @param reverseSortedPositions All possibles positions to dismiss
   */
  void onDismiss(int[] reverseSortedPositions);

  /**
   * Called when an item moves
   */
  void onMove(int position, float x);

  /**
   * Called when the end of a choice
   */
  void onChoiceEnded();

  /**
   * Called when the first item of ListView starts to swipe
   */
  void onFirstListItem();

  /**
   * Called when the last item of ListView starts to swipe
   */
  void onLastListItem();

  /**
   * Called when start a choice
   */
  void onChoiceStarted();

  /**
   * Called when a selected item changes
   *
   * @param position Position of changed item
   * @param selected True if item is selected, false otherwise
   */
  void onChoiceChanged(int position, boolean selected);
}
