/*
 * Splits sticker groups into ViewPager pages of at most pageNum (15) stickers, one page per entry
 * of stickersGroupList, built once by the constructor. instantiateItem fills a page's image slots
 * and wires each tap to the StickerActivity, which records a statistic and adds the sticker. Group
 * names map to page positions through the title that every page of a split group shares.
 */
package com.lorvolia.data.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.StickerEntity;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker adapter in preview mode.
 */
public class StickerContentAdapter extends PagerAdapter implements View.OnClickListener, GroupAdapter {

	private static final String TAG = StickerContentAdapter.class.getSimpleName();
	private List<PluginTO> stickersGroupList;
	private StickerEntity stickerBean;
	/**
	 * One view id per slot of a page; its 15 entries match pageNum, and sticker i is always drawn
	 * into ids[i].
	 */
	int[] ids = { R.id.bg_0, R.id.bg_1, R.id.bg_2, R.id.bg_3, R.id.bg_4,
			R.id.bg_5, R.id.bg_6, R.id.bg_7, R.id.bg_8, R.id.bg_9, R.id.bg_10,
			R.id.bg_11, R.id.bg_12, R.id.bg_13, R.id.bg_14 };
	private StickerActivity context;
	private int pageNum = 15;
	public StickerContentAdapter(List<PluginTO> stickerGroup, StickerActivity context) {
		this.initPluginDate(stickerGroup);
		this.context = context;
	}

	/**
	 * Groups with no files match neither branch and are dropped. A split example: 32 files give
	 * pageCount = ceil(32/15) = 3, with sublists [0,15), [15,30) and [30,32).
	 */
	private void initPluginDate(List<PluginTO> bgsGroup) {
		stickersGroupList = new ArrayList<PluginTO>();
		for (int i = 0; i < bgsGroup.size(); i++) {
			LOG.dev(TAG, "bgsListsize:" + bgsGroup.get(i).files.size());
			if (bgsGroup.get(i).files.size() > 0
					&& bgsGroup.get(i).files.size() <= pageNum) {
				stickersGroupList.add(bgsGroup.get(i));
				LOG.dev(TAG, "groups:" + bgsGroup.get(i).files.size());
			}else if (bgsGroup.get(i).files.size() > pageNum) {
				// Split groups larger than one page into several pages
				PluginTO pluginTo = bgsGroup.get(i);
				List<PluginEntity> fileList = pluginTo.getFileList();
				int pageCount = (int) Math.ceil(fileList.size() / (double) pageNum);
				for (int j = 0; j < pageCount; j++) {				 
					int subListStart = pageNum * j;
					int subListEnd;
					// Only the last page can end short, at the list size.
					if (fileList.size() > pageNum + subListStart) {
						subListEnd = subListStart + pageNum;
					} else {
						subListEnd = fileList.size();
					}
					// Each page copies the group's title, so all pages of one group share it.
					// getGroupNames and getPositionByGroupName rely on that.
					PluginTO plugin = new PluginTO(pluginTo.icon,
							pluginTo.packageName, pluginTo.icon, "",
							pluginTo.title, pluginTo.desc, pluginTo.size,
							pluginTo.price, pluginTo.isShowInTextCuite);
					plugin.setFileList(fileList.subList(subListStart,subListEnd));
					stickersGroupList.add(plugin);
					LOG.dev(TAG, "groups:" + plugin.files.size());
				}
			}
		}
	}
	 
	public void destroyItem(View container, int position, Object object) {		
		((ViewPager) container).removeView((RelativeLayout) (object));
	}


	public int getCount() {			 
		return getPagerNum();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Inflates a new page, binds stickers to slots in order and returns the page view itself as
	 * its key, which isViewFromObject compares by identity.
	 */
	public Object instantiateItem(View container, int position) {
		ViewPager vp = (ViewPager) container;
		View view = View.inflate(context, R.layout.pager_stickers_item, null);
		List<PluginEntity> stickerList = stickersGroupList.get(position).getFileList();
		for (int i = 0; i < stickerList.size(); i++) {
			ImageView iv = (ImageView) view.findViewById(ids[i]);
			LOG.dev(TAG, "imageview：" + iv + "stickerBean:" + stickerBean + ",i:" + i);

			try {
				stickerBean = (StickerEntity) stickerList.get(i);
			} catch (ClassCastException e) {
				context.finish();
				e.printStackTrace();
			}

			stickerBean.previewSub(iv);
			iv.setOnClickListener(new View.OnClickListener() {

				// Copies the stickerBean field when the listener is made, because the loop
				// overwrites that field on every pass.
				StickerEntity bean = stickerBean;

				public void onClick(View v) {			 
					StatUtils.onStickerChoose(context, bean.name);
					 
					context.addSticker(bean);
				 
				}

			});
		}

		vp.addView(view);
		return view;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged, so all pages
	 * are rebuilt through instantiateItem.
	 */
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	public Parcelable saveState() {
		return null;

	}

	/**
	 * Positions at or past the page count give an empty string.
	 */
	public String getGroupNameByPosistion(int position) {
		return (position < stickersGroupList.size() ? stickersGroupList
				.get(position).title : "");
	}

	
	/**
	 * Keeps distinct titles in page order, so a split group appears once, at its first page.
	 */
	public List<String> getGroupNames() {
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < stickersGroupList.size(); i++) {
			if (!groups.contains(stickersGroupList.get(i).title)) {
				groups.add(stickersGroupList.get(i).title);
			}
		}
		return groups;
	}

	private int getPagerNum() {
		return stickersGroupList.size();
	}

	
	/**
	 * Returns the first page of the named group, or 0 when no title matches, including for a null
	 * name.
	 */
	public int getPositionByGroupName(String name) {
		for (int i = 0; i < stickersGroupList.size(); i++) {
			if (stickersGroupList.get(i).title.equals(name)) {
				return i;
			}
		}
		return 0;
	}
}
