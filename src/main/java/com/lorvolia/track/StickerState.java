/*
 * Holds the editor's list of sticker tracks and carries it across a Parcel. writeToParcel writes
 * the list, and the private parcel constructor reads it back into the same, initially empty list.
 */
package com.lorvolia.track;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * state of editor sticker tracks
 * 
 *
 */
public class StickerState implements Parcelable{
	public ArrayList<StickerTrack> tracks = new ArrayList<StickerTrack>();

	public static final Parcelable.Creator<StickerState> CREATOR = new Parcelable.Creator<StickerState>() {

		@Override
		public StickerState[] newArray(int size) {
			return new StickerState[size];
		}

		@Override
		public StickerState createFromParcel(Parcel source) {
			return new StickerState(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(tracks);
	}

	public StickerState() {

	}

	private StickerState(Parcel source) {
		this();
		// This class's loader is passed so the StickerTrack elements can be rebuilt.
		source.readList(tracks, getClass().getClassLoader());
	}

	public void destroy() {
		tracks.clear();
	}
}
