package com.baoyz.swipemenulistview;

/**
 * Stand-in for the SwipeMenuListView library's menu creator: fills one row's menu.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
