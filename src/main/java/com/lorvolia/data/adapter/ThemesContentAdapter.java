/*
 * Lays out theme backgrounds as ViewPager pages of ten slots and applies the one a user taps. The
 * constructor flattens the plugin groups into bgsGroupList, one entry per page, splitting large
 * groups and keeping the first slot of page 0 for a camera or photo picker. getCount, the
 * group-name lookups and instantiateItem all index that list by page. The click listeners snapshot
 * values that instantiateItem leaves in fields, and they share lastSelectedIamge so that one tap
 * moves a single check mark across pages. A chosen background goes to MyApp and the
 * CustomWriteView, and the camera slot starts an activity whose result goes to the hosting
 * Activity.
 */
package com.lorvolia.data.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvolia.MyApp;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.views.CustomWriteView;

import java.util.ArrayList;
import java.util.List;

public class ThemesContentAdapter extends PagerAdapter implements View.OnClickListener, GroupAdapter {

    private static final String TAG = ThemesContentAdapter.class.getSimpleName();

    /**
     * One entry per pager page, not per group: a split group appears as several consecutive
     * PluginTO copies that share its title.
     */
    private ArrayList<PluginTO> bgsGroupList;
    /**
     * Used as a Context, and also cast to Activity for the photo actions and to LauncherActivity
     * for isSetSelfBg, so it must be a LauncherActivity.
     */
    private Context mActivity;

    private CustomWriteView mCustomWriteView;

    /**
     * Slot views in grid order; index i of ids, ids_checks and ids_borders is the same slot, so
     * all three must stay ten long and match pager_themes_item.
     */
    int[] ids = {R.id.bg_0, R.id.bg_1, R.id.bg_2, R.id.bg_3, R.id.bg_4, R.id.bg_5, R.id.bg_6, R.id.bg_7, R.id.bg_8, R.id.bg_9};
    int[] ids_checks = {R.id.ivCheck_0, R.id.ivCheck_1, R.id.ivCheck_2, R.id.ivCheck_3, R.id.ivCheck_4, R.id.ivCheck_5, R.id.ivCheck_6, R.id.ivCheck_7, R.id.ivCheck_8, R.id.ivCheck_9};
    int[] ids_borders = {R.id.border, R.id.border1, R.id.border2, R.id.border3, R.id.border4, R.id.border5, R.id.border6, R.id.border7, R.id.border8, R.id.border9};
    /**
     * isFirstItem, selectedImage and bgBeans are scratch values for the slot instantiateItem is
     * building; each click listener copies them when it is created, because the next loop pass
     * overwrites them.
     */
    private boolean isFirstItem;
    /**
     * The check mark last shown, shared by all pages, so a tap on one page hides a mark set on
     * another.
     */
    private ImageView lastSelectedIamge;
    private ImageView selectedImage;
    private ThemeEntity bgBeans;

    public ThemesContentAdapter(List<PluginTO> bgsGroup, Context context, CustomWriteView customWriteView) {
        mActivity = context;
        mCustomWriteView = customWriteView;
        // The page list is built only here, so getCount stays fixed for the adapter's life.
        initPluginDate(bgsGroup);
    }

    // Splits groups into pages of at most 10 slots each; page 0 gives its first slot to the camera
    private void initPluginDate(List<PluginTO> bgsGroup) {
        bgsGroupList = new ArrayList<PluginTO>();
        for (int i = 0; i < bgsGroup.size(); i++) {
            LOG.dev(TAG, "bgsListsize:" + bgsGroup.get(i).files.size());
            // The group that makes page 0 shares it with the camera slot, so it has a slot less.
            int camera = bgsGroupList.isEmpty() ? 1 : 0;
            // An empty group matches neither branch and is skipped, so the camera slot goes to the
            // first non-empty group. As the first group, 9 files fit on one page (9 + 1 = 10), but
            // 10 files (10 + 1 = 11) take the split branch.
            if (bgsGroup.get(i).files.size() > 0 && bgsGroup.get(i).files.size() + camera <= 10) {
                bgsGroupList.add(bgsGroup.get(i));
                LOG.dev(TAG, "groups:" + bgsGroup.get(i).files.size());
            } else if (bgsGroup.get(i).files.size() + camera > 10) {
                PluginTO pluginTO = bgsGroup.get(i);
                List<PluginEntity> fileList = pluginTO.getFileList();
                // 23 files give ceil(2.3) = 3 pages, holding files 0–10, 10–20 and 20–23; as the
                // first group, ceil(2.4) = 3 pages holding files 0–9, 9–19 and 19–23.
                int pagerNum = (int) Math.ceil((fileList.size() + camera) / 10.0);
                for (int j = 0; j < pagerNum; j++) {
                    int endIndex;
                    // On the first group's later pages the start moves back one because page 0
                    // held one file fewer; 10 files as the first group give pages holding files
                    // 0–9 and 9–10.
                    int startIndex = Math.max(j * 10 - camera, 0);
                    // endIndex is exclusive, as subList takes it.
                    if (fileList.size() > (j * 10 + 10 - camera)) {
                        endIndex = j * 10 + 10 - camera;
                    } else {
                        endIndex = fileList.size();
                    }

                    // Every page copy keeps the group title, so getGroupNames folds the pages into
                    // one name and getPositionByGroupName lands on the group's first page.
                    PluginTO pagePlugin = new PluginTO(pluginTO.icon, pluginTO.packageName, pluginTO.icon, "", pluginTO.title, pluginTO.desc, pluginTO.size, pluginTO.price, pluginTO.isShowInTextCuite);
                    // subList is a view backed by fileList, not a copy, so the pages share the
                    // group's list and a structural change to that list would invalidate them.
                    pagePlugin.setFileList(fileList.subList(startIndex,endIndex));

                    bgsGroupList.add(pagePlugin);

                    LOG.dev(TAG, "groups:" + pagePlugin.files.size());
                }
            }
        }
    }

    /**
     * The cast expects the root of pager_themes_item to be a RelativeLayout, the same view that
     * instantiateItem adds and returns.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((RelativeLayout) view);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getCount() {
        return getPagerNum();
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View convertView = null;

        ViewPager viewPager = (ViewPager) collection;
        convertView = View.inflate(mActivity, R.layout.pager_themes_item, null);

        // On page 0, file k shows in slot k + 1; on other pages file k shows in slot k.
        List<PluginEntity> bgList = bgsGroupList.get(position).getFileList();
        LOG.dev(TAG, "bglist size:" + bgList.size() + "position:" + position);
        // Unused slots are set to INVISIBLE (4) rather than GONE, so the filled slots keep their
        // grid positions.
        // Page 0 also holds the camera slot, so it needs one slot more than it has files.
        int slots = position == 0 ? Math.min(bgList.size() + 1, 10) : bgList.size();
        if (slots < 10) {
            for (int j = slots; j < 10; j++) {
                convertView.findViewById(ids_borders[j]).setVisibility(View.INVISIBLE);
            }
        }

        for (int i = 0; i < slots; i++) {
            ImageView imageView = (ImageView) convertView.findViewById(ids[i]);
            selectedImage = (ImageView) convertView.findViewById(ids_checks[i]);

            if (position == 0 && i == 0) {
                View line = convertView.findViewById(R.id.border);
                // A resource id of 0 removes the camera slot's border background.
                line.setBackgroundResource(0);
            }

            if (position == 0) {
                if (i == 0) {
                    // First slot of the first page opens the camera / photo picker
                    imageView.setImageResource(R.drawable.bottom_cutify_camera);
                    isFirstItem = true;
                } else {
                    bgBeans = (ThemeEntity) bgList.get(i - 1);
                    bgBeans.previewSub(imageView);
                    isFirstItem = false;
                }
            } else {
                bgBeans = (ThemeEntity) bgList.get(i);
                bgBeans.previewSub(imageView);
                isFirstItem = false;
            }

            if (position == 0 && i == 0) {

            } else {
                // The mark follows MyApp's current background by file path, so a rebuilt page
                // marks the latest choice; the camera slot is never marked.
                if (MyApp.get().getCurrentBg() != null && bgBeans.filePath.equals(MyApp.get().getCurrentBg().filePath)) {
                    selectedImage.setVisibility(View.VISIBLE);
                    lastSelectedIamge = selectedImage;
                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                // Snapshots of the adapter's scratch fields taken as this slot is built; reading
                // the fields in onClick would see the last slot's values instead.
                ThemeEntity bgBeans = ThemesContentAdapter.this.bgBeans;
                ImageView selectedImage = ThemesContentAdapter.this.selectedImage;
                boolean isFirstItem = ThemesContentAdapter.this.isFirstItem;

                @Override
                public void onClick(View v) {
                    if (isFirstItem) {
                        // The camera slot offers two sources: item 0 takes a photo and item 1
                        // picks one from the gallery.
                        new AlertDialog.Builder(mActivity)
                                .setTitle(mActivity.getResources().getString(R.string.pick_a_source))
                                .setItems(new String[]{
                                                mActivity.getResources().getString(R.string.pick_a_source_camera),
                                                mActivity.getResources()
                                                        .getString(R.string.pick_a_source_photo)},
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                if (which == 0) {
                                                    StatUtils.onGetPhotoBtnClick(mActivity, "Camera");
                                                    doTakePhoto();
                                                } else {
                                                    pickPhoto();
                                                    StatUtils.onGetPhotoBtnClick(mActivity, "Photo");
                                                }
                                                dialog.dismiss();
                                            }
                                        }).show();
                    } else {
                        // Moves the single check mark by hiding the last marked slot, which may be
                        // on another page, then showing this one.
                        if (lastSelectedIamge != null) {
                            lastSelectedIamge.setVisibility(View.GONE);
                        }
                        selectedImage.setVisibility(View.VISIBLE);
                        lastSelectedIamge = selectedImage;
                        if (null != mActivity) {
                            MyApp application = MyApp.get();

                            // MyApp keeps the choice, and instantiateItem reads it to place check
                            // marks when pages are rebuilt.
                            application.setCurrentBg(bgBeans);
                            application.setCurrentTextColor(bgBeans.getBgColor());

                            mCustomWriteView.setBackground(bgBeans);

                            ((LauncherActivity) mActivity).isSetSelfBg = false;
                        }
                    }
                }
            });
        }
        // The pager must hold the same view that is returned, because isViewFromObject compares
        // the two by identity.
        viewPager.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // which refreshes the check marks from MyApp.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so nothing is restored for this adapter.
        return null;
    }

    @Override
    public String getGroupNameByPosistion(int position) {
        // Positions index pages, so every page of a split group returns the same title.
        return bgsGroupList.get(position).title;
    }

    @Override
    public List<String> getGroupNames() {

        List<String> groups = new ArrayList<String>();

        for (int i = 0; i < bgsGroupList.size(); i++) {
            // Titles are deduplicated in page order; separate groups with the same title also
            // merge into one name.
            if (!groups.contains(bgsGroupList.get(i).title)) {
                groups.add(bgsGroupList.get(i).title);
            }
        }

        return groups;
    }

    private int getPagerNum() {
        return bgsGroupList.size();
    }

    @Override
    public int getPositionByGroupName(String name) {
        for (int i = 0; i < bgsGroupList.size(); i++) {
            // Returns the first page with that title, which is the start of a split group; an
            // unknown name gives 0, the same as the first page.
            if (bgsGroupList.get(i).title.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Starts a picker for any image type, and the result returns to the host Activity under
     * Util.REQUEST_PICK_PHOTO; any exception, such as a missing picker or a failed cast, is
     * dropped.
     */
    private void pickPhoto() {
        try {
            StatUtils.onPhotoPickClick(mActivity);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) mActivity).startActivityForResult(intent, Util.REQUEST_PICK_PHOTO);
        } catch (Exception e) {
        }
    }

    private void doTakePhoto() {
        // Clears FIRST_SHOW_CAMERA in the startCount preferences before launching; commit writes
        // it synchronously, even when no camera app is found.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("startCount", Activity.MODE_PRIVATE);
        sharedPreferences.edit().putString("FIRST_SHOW_CAMERA", "").commit();
        try {
            StatUtils.onCameraPickClick(mActivity);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera app writes the photo to the file from AppStorage.getCameraSaveFile, and
            // the host Activity gets the result under Util.REQUEST_TAKE_PHOTO.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppStorage.getCameraSaveFile()));

            ((Activity) mActivity).startActivityForResult(intent, Util.REQUEST_TAKE_PHOTO);

        } catch (ActivityNotFoundException e) {
            // Only a missing camera activity is caught; any other exception propagates to the
            // dialog's click handler.
            e.printStackTrace();
        }
    }
}
