/*
 * Declares a string-keyed file cache: get maps a key to its file, put records a file written
 * there, clear empties it. Type lists two cache kinds whose names travel as strings.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

/**
 * This project's copy of universal-image-loader 1.8.4's DiscCacheAware (it shadows the jar's
 * interface): the same three members, plus Type, which names the two caches PluginDataCenter keeps
 * so a download service can be told by name which one to store into.
 */
public interface DiscCacheAware {

	/** The caches PluginDataCenter.getCache hands out. */
	enum Type {
		LimitedTime, Unlimited;

		/** The name carried in an Intent extra; Type.valueOf turns it back. */
		public String getType() {
			// name() gives the constant's exact identifier, so Type.valueOf on this string gives
			// the same constant back.
			return name();
		}
	}

	/** Called once the file for the key has been written into the cache directory. */
	void put(String key, File file);

	/** The file for the key, whether it exists or not; never null. */
	File get(String key);

	/** Empties the cache directory. */
	void clear();
}
