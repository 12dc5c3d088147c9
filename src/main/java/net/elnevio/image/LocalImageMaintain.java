/*
 * Manages image files directly in ElnevioImage's folder, using bare file names as keys. Each
 * getInstance call builds a new object whose constructor creates the folder if it is absent and
 * swallows any error. getAllKey lists image files newest first, and deleteImage removes one by
 * name.
 */
package net.elnevio.image;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File-based store for images in ElnevioImage's folder. Keys are file names relative to that
 * folder.
 */
public class LocalImageMaintain {

	private LocalImageMaintain() {
		try {
			init();
		} catch (Exception ex) {

		}
	}

	private static LocalImageMaintain instance;

	public static LocalImageMaintain getInstance() {
		instance = new LocalImageMaintain();
		return instance;
	}

	public String getLocalImageDir() {
		File fileFolder = new File(ElnevioImage.getFolder());
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		return ElnevioImage.getFolder();
	}

	private void init() {
		File fileFolder = new File(ElnevioImage.getFolder());
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
	}

	// Image file names in the folder, newest first
	public List<String> getAllKey() {
		List<String> imageKey = new ArrayList<String>();
		File dir = new File(ElnevioImage.getFolder());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File[] files;
		List<File> lstFile = new ArrayList<File>();
		try {
			// Names are matched by suffix, ignoring case. If listFiles returns null, addAll
			// throws, the error is printed and the list stays empty.
			files = dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return (name.toLowerCase().endsWith("jpg") || name
							.toLowerCase().endsWith("png"));
				}
			});
			Collections.addAll(lstFile, files);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Collections.sort(lstFile, new Comparator<File>() {
			public int compare(File arg0, File arg1) {
				// Compares the times directly instead of subtracting longs, which could overflow;
				// for example, times 200 and 100 put the 200 file first.
				return arg1.lastModified() == arg0.lastModified() ? 0 : (arg1
						.lastModified() > arg0.lastModified() ? 1 : -1);
			}
		});
		
		for (File file : lstFile) {
			imageKey.add(file.getName());
		}
		
		return imageKey;
	}

	public void deleteImage(String key) {
		File f = new File(ElnevioImage.getFolder() + key);
		// The boolean result is dropped, so a file that cannot be removed raises nothing.
		f.delete();
	}
}
