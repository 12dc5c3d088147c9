/*
 * Fragment that inflates the top bar layout and listens to its Next button, passing the click
 * straight on to the host activity; it keeps no state of its own.
 */
package com.lorvolia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;

/**
 * The editor's top bar. Its Next button hands the text on to the sticker screen through
 * LauncherActivity.onNextButtonClick.
 */
public class LauncherTopTitileFragment extends Fragment implements
		View.OnClickListener {
	public static final String TAG = LauncherTopTitileFragment.class
			.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View contentView = inflater.inflate(R.layout.fragment_top_title,
				container, false);
		contentView.findViewById(R.id.btnNext).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// Only Next is wired here; a host other than LauncherActivity makes the cast throw
		// ClassCastException.
		switch (v.getId()) {
		case R.id.btnNext:
			// The host must be a LauncherActivity.
			((LauncherActivity) getActivity()).onNextButtonClick();
			break;
		}
	}
}
