package com.lorvolia.plugin.library.data;

import android.content.Context;
import android.graphics.Color;

import com.lorvolia.plugin.library.to.FontEntity;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.StickerEntity;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.plugin.library.util.FileUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DataCenterUtil {

	/**
	 * Returns each line of the TextColor asset verbatim, in file order. If the asset cannot be
	 * opened the list is empty, and a read failure midway keeps the lines read so far.
	 */
	public static List<String> getTextColor(Context ct) {
		List<String> defineColorList = new ArrayList<String>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(ct.getAssets().open("TextColor")));
			String tmpLine;
			while ((tmpLine = br.readLine()) != null) {
				defineColorList.add(tmpLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return defineColorList;
	}
	
	public static List<PluginEntity> getStickerListFromAssets(Context ct) {
		List<PluginEntity> stickerList = new ArrayList<PluginEntity>();
		BufferedReader br = null;
		boolean isFromAssets = true;
		String path = "";
		try {
			// AssetManager.open throws FileNotFoundException for a missing asset, which switches
			// to the external copy; any other IOException goes to the outer catch and yields an
			// empty list.
			try{
				br = new BufferedReader(new InputStreamReader(ct.getAssets().open("StickerConfig")));
			}catch(FileNotFoundException e){
				isFromAssets = false;
				e.printStackTrace();
			}
			if(!isFromAssets||br==null){
				path += FileUtil.HOME_PATH + ct.getPackageName() + "/";
				// If the external StickerConfig is also absent, FileInputStream throws and the
				// method returns an empty list.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(path + "StickerConfig")));
				isFromAssets = false;
			}
			String tmpLine;
			String[] tmpStr;
			while ((tmpLine = br.readLine()) != null) {
				tmpStr = tmpLine.split(",");
				try{
					if(tmpStr.length>=3){
					    String name=tmpStr[0];
					    int width=Integer.parseInt(tmpStr[1]);
					    int height=Integer.parseInt(tmpStr[2]);
					    if(isFromAssets){
					    	stickerList.add(new StickerEntity(ct.getPackageName(),"assets://stickers/"+name, width, height));
					    }else{
					        stickerList.add(new StickerEntity(ct.getPackageName(),"file://"+ path+"stickers/"+name,width,height));
					    }
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stickerList;
	}

	public static List<PluginEntity> getFontListFromAssets(Context ct) {
		List<PluginEntity> fontList = new ArrayList<PluginEntity>();
		BufferedReader br = null;
		boolean isFromAssets = true;
		String path = "";
		try {
			try{
				br = new BufferedReader(new InputStreamReader(ct.getAssets().open("FontConfig")));
			}catch(FileNotFoundException e){
				isFromAssets = false;
				e.printStackTrace();
			}
			if(!isFromAssets||br==null){
				path += FileUtil.HOME_PATH + ct.getPackageName() + "/";
				if (br != null) {
					br.close();
				}
				br = new BufferedReader(new InputStreamReader(new FileInputStream(path + "FontConfig")));
				isFromAssets = false;
			}
			
			String tmpLine;
			String[] tmpStr;
			while ((tmpLine = br.readLine()) != null) {
				tmpStr = tmpLine.split(",");
				if(tmpStr.length==2){
					try{
						fontList.add(new FontEntity(ct.getPackageName(),(isFromAssets?"assets://":"file://"+path)+tmpStr[0].trim(), (int) Float.parseFloat(tmpStr[1].trim()), 12));
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
				else if (tmpStr.length >= 3) {
					try{
						if(isFromAssets){
						    fontList.add(new FontEntity(ct.getPackageName(),"assets://fonts/"+tmpStr[0].trim(), (int) Float.parseFloat(tmpStr[1].trim()), (int) Float.parseFloat(tmpStr[2].trim())));
						}else{
							fontList.add(new FontEntity(ct.getPackageName(),"file://"+path+"fonts/"+tmpStr[0].trim(), (int) Float.parseFloat(tmpStr[1].trim()), (int) Float.parseFloat(tmpStr[2].trim())));
						}
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fontList;
	}
	
	public static List<PluginEntity> getBgListFromAssets(Context ct) {
		List<PluginEntity> bgList = new ArrayList<PluginEntity>();
		BufferedReader br = null;
		boolean isFromAssets = true;
		String path = "";
		try {
			try{
				br = new BufferedReader(new InputStreamReader(ct.getAssets().open("BgConfig")));
			}catch(FileNotFoundException e){
				isFromAssets = false;
				e.printStackTrace();
			}
			if(!isFromAssets||br==null){
				path += FileUtil.HOME_PATH + ct.getPackageName() + "/";
				if (br != null) {
					br.close();
				}
				br = new BufferedReader(new InputStreamReader(new FileInputStream(path + "BgConfig")));
				isFromAssets = false;
			}
			String tmpLine;
			String[] tmpStr;
			// Fetched once before the loop; a random entry supplies the second color for lines
			// that lack one. An empty list makes get(0) throw, so those lines are skipped.
			List<String> colorList = PluginDataCenter.getInstance().getColorList();
			while ((tmpLine = br.readLine()) != null) {
				tmpStr = tmpLine.split(",");
				try{
					// Nine or more fields: name, color, xmin, ymin, xmax, ymax, size, second
					// color, last int. The constructor receives them as xmin, xmax, ymax, ymin,
					// with the size passed twice.
					if(tmpStr.length>=9){
						int previewXmin=Integer.parseInt(tmpStr[2]);
						int previewYmin=Integer.parseInt(tmpStr[3]);
						int previewXmax=Integer.parseInt(tmpStr[4]);
						int previewYmax=Integer.parseInt(tmpStr[5]);
						int previewSize=Integer.parseInt(tmpStr[6]);
						if(isFromAssets){
							bgList.add(new ThemeEntity(ct.getPackageName(),"assets://bgs/"+tmpStr[0].trim(), Color.parseColor(tmpStr[1].trim()),Color.parseColor(tmpStr[7].trim()),previewXmin,previewXmax,previewYmax,previewYmin,previewSize,previewSize,Integer.parseInt(tmpStr[8])));
						}else{
							bgList.add(new ThemeEntity(ct.getPackageName(),"file://"+path+"bgs/"+tmpStr[0].trim(), Color.parseColor(tmpStr[1].trim()),Color.parseColor(tmpStr[7].trim()),previewXmin,previewXmax,previewYmax,previewYmin,previewSize,previewSize,Integer.parseInt(tmpStr[8])));
						}
					}else if(tmpStr.length>=7){
						// Seven or eight fields use the same layout without the trailing pair, so
						// the second color is random and the last argument is 10. For example,
						// sky.jpg,#FFFFFF,10,20,300,400,128 passes 10,300,400,20,128,128.
						int previewXmin=Integer.parseInt(tmpStr[2]);
						int previewYmin=Integer.parseInt(tmpStr[3]);
						int previewXmax=Integer.parseInt(tmpStr[4]);
						int previewYmax=Integer.parseInt(tmpStr[5]);
						int previewSize=Integer.parseInt(tmpStr[6]);
						if(isFromAssets){
							bgList.add(new ThemeEntity(ct.getPackageName(),"assets://bgs/"+tmpStr[0].trim(), Color.parseColor(tmpStr[1].trim()),Color.parseColor(colorList.get(getRandomInt(colorList.size()))),previewXmin,previewXmax,previewYmax,previewYmin,previewSize,previewSize,10));
						}else{
							bgList.add(new ThemeEntity(ct.getPackageName(),"file://"+path+"bgs/"+tmpStr[0].trim(), Color.parseColor(tmpStr[1].trim()),Color.parseColor(colorList.get(getRandomInt(colorList.size()))),previewXmin,previewXmax,previewYmax,previewYmin,previewSize,previewSize,10));
						}
					}else if(tmpStr.length>=2){
						// Two to six fields use only name and color, with fixed preview values. A
						// bad color string makes Color.parseColor throw, and the catch below skips
						// the line.
						bgList.add(new ThemeEntity(ct.getPackageName(),(isFromAssets?"assets://bgs/":"file://"+path+"bgs/")+tmpStr[0].trim(), Color.parseColor(tmpStr[1].trim()),Color.parseColor(colorList.get(getRandomInt(colorList.size()))),40,40,76,76,612,612,10));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bgList;
	}
	
	/**
	 * Gives 0 to length-1 because Math.random is below 1; a length of 0 gives 0.
	 */
	private static int getRandomInt(int length){
		return (int) (Math.random() * length);
	}
}
