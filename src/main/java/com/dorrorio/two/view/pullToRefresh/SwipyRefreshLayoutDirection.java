package com.dorrorio.two.view.pullToRefresh;

/**
 * The Swipy layout swiping direction.
 */
public enum SwipyRefreshLayoutDirection {
	
	/**
	 * Activate top swiping.
	 */
	TOP(0),
	
	/**
	 * Activate bottom swiping.
	 */
	BOTTOM(1),
	
	/**
	 * Activate top and bottom swiping.
	 */
	BOTH(2);

	private int mValue;

	private SwipyRefreshLayoutDirection(int value) {
		this.mValue = value;
	}

	/**
	 * Maps a stored int back to a direction. Any value other than 0, 1 or 2 falls back to BOTH.
	 */
	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection direction : values()) {
			if (direction.mValue == value) {
				return direction;
			}
		}
		return BOTH;
	}
	
}
