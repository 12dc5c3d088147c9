/*
 * Shows the app's color list as ViewPager pages of 21 swatches and applies a tapped color to a
 * HighlightViewUpload as its highlight or normal text color. Page 0 starts with a default color
 * taken from the current background's sub_color, followed by the first 20 list colors.
 * getPageCount and getPageColorList use that one-slot offset to size and slice the later pages.
 * instantiateItem marks swatches that match MyApp's current colors, and its click listeners share
 * lastSelectedIamge so that one tap moves the mark. setHighlightView must be called before any
 * colored swatch is tapped.
 */
package com.lorvolia.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.cropimage.HighlightViewUpload;
import com.lorvolia.utils.LOG;

import java.util.List;

public class UploadColorSetAdapter extends PagerAdapter implements GroupAdapter {

    private static final String TAG = UploadColorSetAdapter.class.getSimpleName();
    /**
     * Receives every color tap; stays null until setHighlightView is called.
     */
    private HighlightViewUpload highlightViewUpload;
    /**
     * Sets which current color the check marks follow: the background color when true, the text
     * color when false; only pages built after a change use it.
     */
    public boolean isStyleTextMode;
    private ImageView selectedImage;
    private ImageView lastSelectedIamge;
    private Context context;
    /**
     * Scratch value for the slot being built; each click listener copies it when it is created.
     */
    private int color;
    private List<String> colorList;
    public int defaultColor;
    private boolean isSetHighlightText;

    /**
     * 21 slots per page; index i of ids, ids_checks and ids_borders is the same slot in
     * pager_colors_item.
     */
    int[] ids = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_10, R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14, R.id.tv_15, R.id.tv_16, R.id.tv_17, R.id.tv_18, R.id.tv_19, R.id.tv_20};
    int[] ids_checks = {R.id.ivCheck_0, R.id.ivCheck_1, R.id.ivCheck_2, R.id.ivCheck_3, R.id.ivCheck_4, R.id.ivCheck_5, R.id.ivCheck_6, R.id.ivCheck_7, R.id.ivCheck_8, R.id.ivCheck_9, R.id.ivCheck_10, R.id.ivCheck_11, R.id.ivCheck_12, R.id.ivCheck_13, R.id.ivCheck_14, R.id.ivCheck_15, R.id.ivCheck_16, R.id.ivCheck_17, R.id.ivCheck_18, R.id.ivCheck_19, R.id.ivCheck_20};
    int[] ids_borders = {R.id.border_0, R.id.border_1, R.id.border_2, R.id.border_3, R.id.border_4, R.id.border_5, R.id.border_6, R.id.border_7, R.id.border_8, R.id.border_9, R.id.border_10, R.id.border_11, R.id.border_12, R.id.border_13, R.id.border_14, R.id.border_15, R.id.border_16, R.id.border_17, R.id.border_18, R.id.border_19, R.id.border_20};

    public UploadColorSetAdapter(Context context) {
        // Requires MyApp to have a current background; page 0 also needs at least 20 colors in the
        // list.
        colorList = MyApp.get().getColorList();
        defaultColor = MyApp.get().getCurrentBg().sub_color;
        this.context = context;
    }

    public boolean isStyleTextMode() {
        return isStyleTextMode;
    }

    public void setStyleTextMode(boolean isStyleTextMode) {
        this.isStyleTextMode = isStyleTextMode;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((RelativeLayout) view);

    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    public void setHighlightView(HighlightViewUpload highlightViewUpload) {
        this.highlightViewUpload = highlightViewUpload;
    }

    public void isSetHighlightText(boolean isSetHighlightText) {
        this.isSetHighlightText = isSetHighlightText;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        ViewPager viewPager = (ViewPager) collection;
        View convertView = View.inflate(context, R.layout.pager_colors_item, null);

        List<String> pageColorList = getPageColorList(position);
        // Page 0 fills all 21 slots with no size check, while later pages check each slot against
        // pageColorList.
        for (int i = 0; i < ids.length; i++) {
            TextView textView = (TextView) convertView.findViewById(ids[i]);
            selectedImage = (ImageView) convertView.findViewById(ids_checks[i]);

            if (position == 0) {
                if (i == 0) {
                    // First slot of the first page holds the default color
                    color = defaultColor;
                    if (color == MyApp.get().getCurrentTextColor() || color == MyApp.get().getDefaultStyleColor()) {
                        selectedImage.setVisibility(View.VISIBLE);
                        lastSelectedIamge = selectedImage;
                    }

                    if (isStyleTextMode) {
                        if (MyApp.get().getCurrentBg().color == MyApp.get().getDefaultStyleColor()) {
                            selectedImage.setVisibility(View.VISIBLE);
                            lastSelectedIamge = selectedImage;
                        }
                    }
                } else {
                    // Slot i shows list color i − 1 because slot 0 holds the default; parseColor
                    // throws on a malformed string.
                    color = Color.parseColor(pageColorList.get(i - 1));
                    // List colors equal to the default are never marked, so that color can only be
                    // marked on the default slot.
                    if (color == MyApp.get().getCurrentBg().color && color != defaultColor && isStyleTextMode) {
                        selectedImage.setVisibility(View.VISIBLE);
                        lastSelectedIamge = selectedImage;
                    }
                    if (color == MyApp.get().getCurrentTextColor() && color != defaultColor && !isStyleTextMode) {
                        selectedImage.setVisibility(View.VISIBLE);
                        lastSelectedIamge = selectedImage;
                    }
                }
            } else {
                if (i < pageColorList.size()) {
                    color = Color.parseColor(pageColorList.get(i));
                    // The same marks as page 0: the background color in style text mode, else the
                    // text color, and never a color equal to the default.
                    if (color == (isStyleTextMode ? MyApp.get().getCurrentBg().color : MyApp.get().getCurrentTextColor()) && color != defaultColor) {
                        selectedImage.setVisibility(View.VISIBLE);
                        lastSelectedIamge = selectedImage;
                    }
                } else {
                    // Slots past the list end become TRANSPARENT, so their clicks do nothing, and
                    // their border is GONE.
                    color = Color.TRANSPARENT;
                    ImageView iv = (ImageView) convertView.findViewById(ids_borders[i]);
                    iv.setVisibility(View.GONE);
                }
            }
            textView.setBackgroundColor(color);
            textView.setOnClickListener(new View.OnClickListener() {
                // Copies of the scratch fields, taken when this slot's listener is created.
                int colorInt = color;
                ImageView selectedImage = UploadColorSetAdapter.this.selectedImage;

                @Override
                public void onClick(View v) {
                    // Any swatch whose color is TRANSPARENT ignores taps, including a list color
                    // that parses to 0.
                    if (colorInt != Color.TRANSPARENT) {
                        if (lastSelectedIamge != null) {
                            lastSelectedIamge.setVisibility(View.GONE);
                        }
                        selectedImage.setVisibility(View.VISIBLE);
                        lastSelectedIamge = selectedImage;
                        // isSetHighlightText is read at tap time, so changing it affects swatches
                        // that are already shown.
                        if (isSetHighlightText) {
                            highlightViewUpload.setHighlightTextColor(colorInt);
                        } else {
                            highlightViewUpload.setNormalTextColor(colorInt);
                        }
                    }
                }
            });
        }
        viewPager.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, notifyDataSetChanged after setDefaultColor or a mode change rebuilds
        // every page with fresh marks.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public List<String> getGroupNames() {
        // The colors form one ungrouped sequence, so there are no group names.
        return null;
    }

    @Override
    public String getGroupNameByPosistion(int position) {

        return null;
    }

    // The first page shows 20 colors after the default slot, later pages 21 each
    private List<String> getPageColorList(int index) {
        // Later pages start at 21 × index − 1 because of page 0's default slot, and the result is
        // a view of colorList. With 50 colors, page 1 has leftColors = 50 − 21 + 1 = 30 and takes
        // subList(20, 41); page 2 has leftColors = 9 and takes subList(41, 50).
        List<String> pageColors = null;
        if (index == 0) {
            pageColors = colorList.subList(0, 20);
        } else {
            int leftColors = colorList.size() - index * 21 + 1;
            LOG.dev(TAG, "remainColors:" + leftColors);
            if (leftColors >= 21) {
                pageColors = colorList.subList((index * 21) - 1, 21 * (index + 1) - 1);
            } else {
                pageColors = colorList.subList(21 * index - 1, 21 * index + leftColors - 1);
            }
        }
        return pageColors;
    }

    private int getPageCount() {
        // The default slot on page 0 counts as one more color, so pages are ceil((colors + 1) / 21):
        // 41 colors give 2 pages, 42 and 50 give 3.
        int size = colorList.size() + 1;
        if (size % 21 == 0) {
            return size / 21;
        } else {
            return size / 21 + 1;
        }
    }

    public int getPositionByGroupIndex(int position) {
        // Returns 0 for every position.
        return 0;
    }

    @Override
    public int getPositionByGroupName(String name) {
        // Every name maps to page 0.
        return 0;
    }

    public void setDefaultColor(int defaultColor) {
        // Only pages built after this call use the new default; the constructor's default came
        // from the current background's sub_color.
        this.defaultColor = defaultColor;
    }
}
