/*
 * Keeps a list of rows in memory, backed by a text file that stores one row per line as a
 * single-quoted JSON-like object, and serves them as pages of limit rows starting at after.
 * readCache takes a page from cacheList. When the list runs short, it reads further file lines,
 * parses them through the subclass's boxList and appends them to cacheList, so it relies on
 * cacheList index i matching file line i. Rows added with writeCacheHeadRAM or writeCacheEndRAM go
 * into cacheList at once and are also queued in headList and endList until writeCacheROM prepends
 * or appends them to the file. cacheROMCount is a line count taken at construction, in clearCache
 * and after each writeCacheROM, and it decides whether the file is rewritten whole or only
 * extended.
 */
package com.lorvolia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  主程序中使用的cache方法类，RAM与ROM(文件)两级缓存
 *  开发者需要实现 public abstract List<HashMap<String, Object>> boxList(String json);
 */
public abstract class CacheMap {
	/** 文件路径 */
	private String filePath;
	/** 影射缓存 */
	private List<HashMap<String, Object>> cacheList;
	/** 缓存单页数 */
	private int limit;
	/** 读取的当前位置,可以滑动cache的长度， */
	private int after;
	
	/** 提交上去缓存表头 */
	private List<HashMap<String, Object>> headList;
	/**  提交上去缓存表尾 */
	private List<HashMap<String, Object>> endList;
	/** 缓存文件行数 */
	private int cacheROMCount;

	/**
	 * 
	 * @param cacheList
	 *            缓存对象（原始对象）
	 * @param filePath
	 *            缓存文件路径
	 * @param limit
	 *            单页条数限制
	 */
	public CacheMap(List<HashMap<String, Object>> cacheList, String filePath,
			int limit) {
		this.filePath = filePath;
		FileUtil.checkAndCreatFile(filePath);
		if (cacheList != null) {
			this.cacheList = cacheList;
		} else {
			this.cacheList = new ArrayList<HashMap<String, Object>>();
		}
		this.limit = limit;
		// Paging starts at row 0; callers move it with setAfter.
		this.after = 0;
		headList = new ArrayList<HashMap<String, Object>>();
		endList = new ArrayList<HashMap<String, Object>>();
		// The count comes from the file as it exists now, so rows stored by an earlier run count
		// as ROM cache; a missing or unreadable file gives 0.
		this.cacheROMCount = getTotalLines(filePath);
	}

	/**
	 * 清理cache
	 */
	public void clearCache() {
		cacheList.clear();
		headList.clear();
		endList.clear();
		// Reset because destroyCacheRom below deletes the file, leaving no lines to count.
		cacheROMCount = 0;
		destroyCacheRom();
	}

	/**
	 * 返回缓存路径
	 * 
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * set the after location
	 * 
	 * @param after
	 */
	public void setAfter(int after) {
		this.after = after;
	}

	/**
	 * get after location
	 */
	public int getAfter() {
		return after;
	}

	/**
	 * 是否同时拥有RAM和ROM缓存
	 * 
	 * @return
	 */
	public boolean isCache() {
		return isCacheRAM() && isCacheROM();
	}

	/**
	 * 是否拥有RAM缓存
	 * 
	 * @return
	 */
	public boolean isCacheRAM() {
		return cacheList != null && cacheList.size() > 0;
	}

	/**
	 * 是否拥有ROM缓存
	 * 
	 * @return
	 */
	public boolean isCacheROM() {
		return cacheROMCount > 0;
	}

	/**
	 * 写入cacheROM（覆盖文件内容）
	 * 
	 * @param filePath
	 * @param cacheStr
	 * @return
	 */
	public boolean writeCacheROM(String filePath, String cacheStr) {
		FileWriter fw = null;
		PrintWriter out = null;
		try {
			// FileWriter truncates the file, so its whole previous contents are replaced by
			// cacheStr.
			fw = new FileWriter(filePath);
			out = new PrintWriter(fw);
			out.write(cacheStr);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fw != null)
					fw.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 写缓存到ROM
	 * 
	 * @return
	 */
	public boolean writeCacheROM() {
		// An empty file gets the whole of cacheList, which already holds any queued head and end
		// rows because writeCacheHeadRAM and writeCacheEndRAM add to it too; otherwise only the
		// queued rows are added around the existing lines.
		if(getCacheROMCount()<1){
			writeCacheROM(filePath, listHashMapToJson(cacheList));
		}else{
			if (headList.size() > 0) {// 表头表尾
				writeCacheHeadROM(filePath, listHashMapToJson(headList));
			}
			if (endList.size() > 0) {
				writeCacheEndROM(filePath, listHashMapToJson(endList));
			}
		}
		// The queued rows are in the file now, so a later call does not add them again.
		headList.clear();
		endList.clear();
		// Recounting from the file keeps cacheROMCount equal to what was just written, e.g. 10
		// lines plus 2 head rows and 3 end rows gives 15.
		cacheROMCount = getTotalLines(filePath);
		return false;
	}

	/**
	 * 写缓存到文件的头部
	 * 
	 * @param cacheHeadROM
	 * @return
	 */
	public boolean writeCacheHeadROM(String filePath, String cacheHeadROM) {
		RandomAccessFile raf = null;
		FileInputStream tmpIn = null;
		FileOutputStream tmpOut = null;
		File tmp = null;
		try {
			try {
				// The old contents are copied to this temp file first, because writing the head at
				// offset 0 overwrites the start of the file.
				tmp = File.createTempFile("tmp", null);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			tmp.deleteOnExit();
			raf = new RandomAccessFile(filePath, "rw");
			tmpOut = new FileOutputStream(tmp);
			// Opened before the copy but read only after it; tmpOut is unbuffered, so all copied
			// bytes are on disk by then.
			tmpIn = new FileInputStream(tmp);
			raf.seek(0); // 将指针移到表头
			byte[] buf = new byte[64];
			int hasRead = 0;
			while ((hasRead = raf.read(buf)) > 0) {
				tmpOut.write(buf, 0, hasRead);
			}
			// The rewritten file is head, newline, then the old bytes, which is longer than the
			// old file, so every old byte is overwritten and no truncation is needed.
			raf.seek(0);
			// The trailing newline keeps the head and the old first record on separate lines.
			// The bytes are in the default charset, as FileWriter writes and the readers read.
			raf.write((cacheHeadROM + "\n").getBytes());
			while ((hasRead = tmpIn.read(buf)) > 0) {
				raf.write(buf, 0, hasRead);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (tmp != null)
					tmp.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (tmpIn != null)
					tmpIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (tmpOut != null)
					tmpOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 写缓存到文件的底部
	 * 
	 * @param cacheEndROM
	 * @return
	 */
	public boolean writeCacheEndROM(String filePath, String cacheEndROM) {
		RandomAccessFile raFile = null;
		try {
			raFile = new RandomAccessFile(filePath, "rw");
			raFile.seek(raFile.length());
			// The newline comes first because listHashMapToJson leaves no newline after its last
			// record, so the file's last line has none.
			raFile.write(("\n" + cacheEndROM).getBytes());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (raFile != null)
					raFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 写缓存到RAM
	 * 
	 * @param cacheList
	 */
	public void writeCacheRAM(Collection<? extends HashMap<String, Object>> cacheList) {
		// Replaces only the RAM rows; headList, endList and the file are left as they are.
		this.cacheList.clear();
		this.cacheList.addAll(cacheList);
	}

	/**
	 * 写入表头
	 * 
	 * @param headList
	 */
	public void writeCacheHeadRAM(Collection<? extends HashMap<String, Object>> headList) {
		// Both inserts are at index 0, so a batch added later lands in front of earlier batches,
		// in RAM and in the queued head alike, and the file gets the same order.
		this.headList.addAll(0, headList);
		cacheList.addAll(0, headList);
	}

	/**
	 * 写入表尾
	 * 
	 * @param endList
	 */
	public void writeCacheEndRAM(Collection<? extends HashMap<String, Object>> endList) {
		if (endList != null) {
			this.endList.addAll(endList);
			cacheList.addAll(endList);
		}
	}

	/**
	 * 读取缓存,默认为after位置
	 * 
	 * @return
	 */
	public String readCacheROM() {
		return readCacheROM(after);
	}

	/**
	 * 读取缓存
	 * 
	 * @param after
	 *            开始读取的位置
	 * @return
	 */
	public String readCacheROM(int after) {
		return readLineVarFile(filePath, after, limit + after);
	}

	/**
	 * maxLineNumber is the exclusive end line, not a count of lines to read.
	 */
	public String readCacheROM(int after, int maxLineNumber) {
		return readLineVarFile(filePath, after, maxLineNumber);
	}

	/**
	 * 读取缓存,默认为after位置
	 * 
	 * @return
	 */
	public List<HashMap<String, Object>> readCache() {
		return readCache(after);
	}

	/**
	 * 读取缓存
	 * 
	 * @param after
	 *            开始读取的位置
	 * @return
	 */
	public List<HashMap<String, Object>> readCache(int after) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		int i = 0;
		// Whole page in RAM: with limit 10, after 20 and 35 rows in RAM this returns rows 20 to
		// 29.
		if (getCacheRAMCount() > after && getCacheRAMCount() >= limit + after) {
			for (; getCacheRAMCount() > after + i && i < limit;) {// 取RAM
				list.add(cacheList.get(after + i));
				i++;
			}
		} else if (getCacheRAMCount() > after && getCacheRAMCount() < limit + after) {
			if (getCacheROMCount() > getCacheRAMCount()) {// 定位到RAM最后位置开始读取ROM
				for (; getCacheRAMCount() > after + i && i < limit;) {
					list.add(cacheList.get(after + i));
					i++;
				}
				String cacheStr = readCacheROM(after + i, limit + after);
				if (cacheStr != null && !cacheStr.equals("")) {
					List<HashMap<String, Object>> listTemp = boxList("["
							+ reFormatString(cacheStr) + "]");
					cacheList.addAll(listTemp);
					list.addAll(listTemp);
				}
			} else {
				for (; getCacheRAMCount() > after + i && i < limit;) {
					list.add(cacheList.get(after + i));
					i++;
				}
			}
		} else if (getCacheRAMCount() <= after
				&& getCacheROMCount() > after) {
			// Page starts past RAM, so it is read entirely from the file. The lines from the end of
			// RAM on are read too, so each row is appended at its own line's index.
			String cacheStr = readCacheROM(getCacheRAMCount(), limit + after);
			if (cacheStr != null && !cacheStr.equals("")) {
				List<HashMap<String, Object>> listTemp = boxList("["
						+ reFormatString(cacheStr) + "]");
				cacheList.addAll(listTemp);
				for (; getCacheRAMCount() > after + i && i < limit;) {
					list.add(cacheList.get(after + i));
					i++;
				}
			}
		}
		// When after is at or past both the RAM rows and the file lines, no branch runs and the
		// list is empty.
		return list;
	}

	/**
	 * 返回RAM缓存行数
	 * 
	 * @return
	 */
	public int getCacheRAMCount() {
		return cacheList.size();
	}

	/**
	 * 返回ROM缓存行数
	 * 
	 * @return
	 */
	public int getCacheROMCount() {
		return cacheROMCount;
	}

	/**
	 * 检查缓存缓冲文件是否存在，不存在则创建
	 * 
	 * @param filePath
	 */
	public static boolean checkAndCreatFile(String filePath) {
		final File homeFile = new File(filePath);
		if (!homeFile.exists()) {
			try {
				homeFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取当前文本行数—缓存行数
	 */
	public static int getTotalLines(String filePath) {
		// Counts readLine results, so a final newline adds no line and an empty file gives 0; any
		// failure, such as a missing file, also gives 0.
		int count = 0;
		BufferedReader in = null;
		LineNumberReader reader = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(
					filePath)));
			reader = new LineNumberReader(in);
			String s = reader.readLine();
			while (s != null) {
				count++;
				s = reader.readLine();
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 读取文件指定行范围，以逗号连接
	 */
	static String readLineVarFile(String fileName, int lineNumber,
			int maxLineNumber) {
		String content = null;
		BufferedReader reader = null;
		StringBuffer jsonStr = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName)));
			String line = reader.readLine();
			int num = 0;
			// A start below 0 or above the line count gives null, and a start equal to it gives an
			// empty string. The file is read a second time here to count its lines.
			if (lineNumber >= 0 && lineNumber <= getTotalLines(fileName)) {
				while (line != null && num < maxLineNumber) {
					if (num >= lineNumber) {
						jsonStr.append(line);
						line = reader.readLine();
						if (num < maxLineNumber - 1 && line != null) {
							jsonStr.append(",");
						}
					} else {
						line = reader.readLine();
					}
					num++;
				}
				content = jsonStr.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * Returns the field itself, so changes made through it change the RAM cache.
	 */
	public List<HashMap<String, Object>> getCacheList() {
		return cacheList;
	}

	/**
	 * Only the path changes; cacheROMCount still holds the old file's count, and no file is
	 * created here.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void destroyCacheRom() {
		File f = new File(filePath);
		if (f.exists()) {
			f.delete();
		}
		FileUtil.checkAndCreatFile(filePath);
	}

	public static String formatString(String str) {
		// Each record must fit on one line of the file, so newlines inside values are stored as
		// <br>. reFormatString undoes this on read, so a literal <br> in a value also comes back
		// as a newline.
		return str.replace("\n", "<br>");
	}

	public static String reFormatString(String str) {
		return str.replace("<br>", "\n");
	}

	/**
	 * 把HashMap转json
	 * 
	 * @param map
	 * @return
	 */
	public static String hashMapToJson(HashMap<?, ?> map) {
		String string = "{";
		for (Iterator<?> it = map.entrySet().iterator(); it.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<Object, Object> e = (Map.Entry<Object, Object>) it.next();
			// Keys and values are quoted with single quotes via toString, so boxList must accept
			// this form. A value's backslashes and single quotes are escaped, as JSON reads them.
			string += "'" + e.getKey() + "':";
			// For a value a'b this writes 'a\'b', and a null value is written as the text null.
			string += "'" + String.valueOf(e.getValue()).replace("\\", "\\\\").replace("'", "\\'") + "',";
		}
		// 去掉末尾多余的逗号（空map时没有逗号）
		int lastComma = string.lastIndexOf(",");
		if (lastComma >= 0) {
			string = string.substring(0, lastComma);
		}
		string += "}";
		return formatString(string);
	}

	/**
	 * 把listHashMap转json
	 * 
	 * @param listHash
	 * @return
	 */
	public static String listHashMapToJson(
			List<HashMap<String, Object>> listHash) {
		StringBuffer jsonStr = new StringBuffer();
		int i = 0;
		for (; i < listHash.size(); i++) {
			// One record per line with no newline after the last one; an empty list gives an empty
			// string, which writeCacheROM writes as an empty file.
			jsonStr.append(hashMapToJson(listHash.get(i)));
			if (i != listHash.size() - 1) {
				jsonStr.append("\n");
			}
		}
		return jsonStr.toString();
	}

	/**
	 * Receives a page's lines joined as [rec,rec,...] with <br> turned back into newlines. It must
	 * return one map per record in order, since readCache appends them at the matching line
	 * indices.
	 */
	public abstract List<HashMap<String, Object>> boxList(String json);
}
