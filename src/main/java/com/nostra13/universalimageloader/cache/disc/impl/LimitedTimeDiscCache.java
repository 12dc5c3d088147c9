package com.nostra13.universalimageloader.cache.disc.impl;

import com.lorvolia.plugin.library.util.LOG;
import com.nostra13.universalimageloader.cache.disc.BaseDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Disc cache limited by age of cached files. If cached file is older than defined max file age (in seconds) then it'll
 * be deleted from disc.
 * 
 * @see BaseDiscCache
 */
public class LimitedTimeDiscCache extends BaseDiscCache
{

	private static final String TAG = LimitedTimeDiscCache.class.getSimpleName();

	private final long maxFileAge;
	private final Map<File, Long> loadingDates = Collections.synchronizedMap(new HashMap<File, Long>());
	private final Map<File, Long> maxFileAges = Collections.synchronizedMap(new HashMap<File, Long>());

	/**
	 * @param cacheDir
	 *                 Directory for file caching. Max file age is one day.
	 */
	public LimitedTimeDiscCache(File cacheDir)
	{
		this(cacheDir, DefaultConfigurationFactory.createFileNameGenerator(), 86400L);
	}

	/**
	 * @param cacheDir
	 *                 Directory for file caching
	 * @param maxAge
	 *                 Max file age (in seconds). If file age will exceed this value then it'll be removed on next treatment (and therefore be reloaded).
	 */
	public LimitedTimeDiscCache(File cacheDir, long maxAge)
	{
		this(cacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
	}

	/**
	 * @param cacheDir
	 *                     Directory for file caching
	 * @param maxAge
	 *                     Max file age (in seconds). If file age will exceed this value then it'll be removed on next treatment (and therefore be reloaded).
	 * @param fileNameGenerator
	 *                     {@linkplain FileNameGenerator Name generator} for cached files
	 */
	public LimitedTimeDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, long maxAge)
	{
		super(cacheDir, fileNameGenerator);
		// Seconds become milliseconds, so the default 86400 becomes 86,400,000 (one day).
		this.maxFileAge = maxAge * 1000; // to milliseconds
	}

	@Override
	public void put(String key, File file)
	{
		long currentTime = System.currentTimeMillis();
		// The time is also written to the file, so its age can still be read when the map has no
		// entry for it.
		file.setLastModified(currentTime);
		loadingDates.put(file, currentTime);
	}

	/**
	 * put an file with custom max-age.
	 *
	 * @param key
	 * @param file
	 * @param maxAge
	 *      the max age to cache (in seconds), set -1 to mark this file as expired.
	 */
	public void put(final String key, final File file, final long maxAge) {
		this.put(key, file);
		maxFileAges.put(file, maxAge * 1000); // to milliseconds
	}

	@Override
	public File get(String key)
	{
		File file = super.get(key);

		if (file.exists())
		{
			Long loadingDate = loadingDates.get(file);
			if (loadingDate == null)
			{
				// A file with no map entry, such as one from an earlier process, falls back to its
				// modification time.
				loadingDate = file.lastModified();
			}

			// maxFileAge can be customized by put.
			Long fileMaxAge = maxFileAges.get(file);
			final boolean hasCustomAge;
			if (fileMaxAge == null) {
				fileMaxAge = this.maxFileAge;
				hasCustomAge = false;
			} else {
				hasCustomAge = true;
			}
			// The file is deleted once it is older than either its custom age or the default, so a
			// custom age can only shorten its life. Both are held in milliseconds, and -1 expires any
			// file.
			if (System.currentTimeMillis() - loadingDate > fileMaxAge || System.currentTimeMillis() - loadingDate > maxFileAge)
			{
				LOG.dev(TAG, "file delete");
				file.delete();
				loadingDates.remove(file);
			}
			else if (!hasCustomAge)
			{ // Then put loading date into cache anyway
				// The date is kept so later calls skip lastModified. Files with a custom age are
				// not added here.
				loadingDates.put(file, loadingDate);
			}
		}

		return file;
	}
}
