package com.lidroid.xutils.bitmap.callback;

/** Stand-in for xUtils 2's BitmapLoadFrom (see BitmapUtils), which loads every picture from its URI. */
public enum BitmapLoadFrom {
	/**
	 * Only URI here, while the xUtils enum also has MEMORY_CACHE and DISK_CACHE.
	 */
	URI
}
