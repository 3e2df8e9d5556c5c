// Replacement for xUtils 2 (com.lidroid.xutils): written from the app's calls. Where a loaded bitmap came from (this replacement has no cache).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * xUtils's BitmapLoadFrom also has MEMORY_CACHE and DISK_CACHE, but this stub only ever
	 * reports URI.
	 */
	URI
}
