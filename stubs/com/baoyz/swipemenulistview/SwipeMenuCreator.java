// Stand-in for the outside swipe menu library, which cannot be had here.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
