package com.lorvolia.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvolia.activities.R;
import com.lorvolia.viewflow.TitleProvider;

/**
 *
 * @说明 滚动布局的适配器
 *
 */
public class FlowAdapter extends BaseAdapter implements TitleProvider {
    private LayoutInflater mInflater;
    /**
     * Static, so every new FlowAdapter overwrites the titles for all instances.
     */
    private static String[] names;

    public FlowAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Title order must match the position branches in getView: 0 pro, 1 themes, 2 fonts, 3
        // stickers, 4 app.
        names = new String[5];
        names[0] = context.getResources().getString(R.string.flow_title_pro);
        names[1] = context.getResources().getString(R.string.flow_title_themes);
        names[2] = context.getResources().getString(R.string.flow_title_fonts);
        names[3] = context.getResources().getString(R.string.flow_title_stickers);
        names[4] = context.getResources().getString(R.string.flow_title_app);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Each position has its own layout, so it is its own view type: a host hands back as
    // convertView only a view that this position made.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return names.length;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // A supplied convertView, made for this position, is returned unchanged. A new layout is
        // inflated only when it is null. Any position outside 0 to 4 returns convertView as given.
        View v = convertView;
        // 顶部——>主题
        if (position == 1) {
            if (v == null) {
                v = mInflater.inflate(R.layout.store_page_theme, null);
            }
        }
        // 顶部——>PRO
        else if (position == 0) {
            if (v == null) {
                v = mInflater.inflate(R.layout.store_page_pro_new, null);
            }
        }
        // 顶部——>字体
        else if (position == 2) {
            if (v == null) {
                v = mInflater.inflate(R.layout.store_page_font, null);
            }
        }
        // 顶部——>贴图
        else if (position == 3) {
            if (v == null) {
                v = mInflater.inflate(R.layout.store_page_sticker, null);
            }
        }
        // 顶部——>应用
        else if (position == 4) {
            if (v == null) {
                v = mInflater.inflate(R.layout.store_page_app, null);
            }
        }
        return v;
    }

    @Override
    public String getTitle(int position) {
        return names[position];
    }


}
