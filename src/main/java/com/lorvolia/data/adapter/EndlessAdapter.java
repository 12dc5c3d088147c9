/*
 * Positions below the wrapped adapter's count pass straight through to it; the one extra position
 * is the pending row, and binding that row is what starts a fetch. The three flags are read and
 * written only in getView, onDataReady and onPostExecute, all on the main thread, while the
 * background thread only runs cacheInBackground. isFetching keeps repeated binds of the pending
 * row from starting a second fetch before the first one has finished.
 */
package com.lorvolia.data.adapter;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and adds one pending row at the end while more data may come. Binding the
 * pending row asks for the next page through cacheInBackground(): on a background thread by
 * default, or right away on the calling thread after setRunInBackground(false). When the page is
 * there, onDataReady() runs appendCachedData() and refreshes the list. cacheInBackground() returns
 * whether more data may follow; once it says no, the pending row goes away.
 */
public abstract class EndlessAdapter extends BaseAdapter {
	private static final String TAG = EndlessAdapter.class.getSimpleName();

	/**
	 * Holds no data of its own: every real row, its id, its type and its enabled state come from
	 * this adapter.
	 */
	private final ListAdapter wrapped;
	/**
	 * Made on the first bind of the pending row and reused for every later one.
	 */
	private View pendingView;
	/**
	 * Whether the pending row exists; nothing here sets it back to true once it is false, so the
	 * list stops growing for good.
	 */
	private boolean keepOnAppending = true;
	private boolean isFetching = false;
	private boolean runInBackground = true;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		// Passes the wrapped adapter's changes on, so a page added by appendCachedData also
		// refreshes this adapter's list.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * The row shown while the next page loads.
	 */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Fetches the next page. Returns whether more data may follow it.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Moves the fetched page into the wrapped adapter's data; runs on the main thread.
	 */
	protected abstract void appendCachedData();

	/**
	 * With false, cacheInBackground() is called on the main thread when the pending row is bound,
	 * and the subclass calls onDataReady() itself once its page has arrived.
	 */
	public void setRunInBackground(boolean runInBackground) {
		this.runInBackground = runInBackground;
	}

	/**
	 * The fetched page is ready: appends it and refreshes the list. The next binding of the
	 * pending row may fetch again.
	 */
	public void onDataReady() {
		isFetching = false;
		appendCachedData();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 20 wrapped rows and more to come the list has 21 rows, the pending row at position
		// 20; once keepOnAppending is false it has 20.
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	private boolean isPendingRow(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPendingRow(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPendingRow(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The pending row is never handed back for recycling.
		return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the pending row cannot be clicked, even when every wrapped row can.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPendingRow(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPendingRow(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = getPendingView(parent);
		}
		// A bind while a fetch is under way only shows the pending row again.
		if (!isFetching) {
			isFetching = true;
			if (runInBackground) {
				new AppendTask().execute();
			} else {
				try {
					// On success isFetching stays true, so no further fetch starts until the
					// subclass calls onDataReady.
					keepOnAppending = cacheInBackground();
				} catch (Exception e) {
					// A failed fetch ends paging: the pending row leaves the count and fetching
					// stops.
					Log.w(TAG, "cacheInBackground", e);
					keepOnAppending = false;
					isFetching = false;
				}
			}
		}
		return pendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs off the main thread; an exception is logged and counted as no more data.
				return cacheInBackground();
			} catch (Exception e) {
				Log.w(TAG, "cacheInBackground", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean more) {
			// Set before onDataReady so that the refresh it triggers already keeps or drops the
			// pending row.
			keepOnAppending = more;
			onDataReady();
		}
	}
}
