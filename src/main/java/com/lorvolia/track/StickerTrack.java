/*
 * Records one sticker placement and parcels it field by field. A placement is its entity,
 * transform matrix, rotation, rotation matrix, and crop and draw rectangles. The parcel
 * constructor reads in exactly the writer's order, so any new field must be written and read at
 * the same position.
 */
package com.lorvolia.track;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvolia.plugin.library.to.StickerEntity;

/**
 * One action of StickerImageView
 * 
 *
 */
public class StickerTrack implements Parcelable {
	public StickerEntity stickerBean;
	public Matrix matrix;
	public float rotation;
	public Matrix rotationMatrix;
	public RectF cropRect;
	public RectF drawRect;

	public StickerTrack(StickerEntity stickerBean, Matrix matrix,
			float rotation, Matrix rotationMatrix, RectF cropRect,
			RectF drawRect) {
		this.stickerBean = stickerBean;
		this.matrix = matrix;
		this.rotation = rotation;
		this.rotationMatrix = rotationMatrix;
		this.cropRect = cropRect;
		this.drawRect = drawRect;
	}

	public static final Parcelable.Creator<StickerTrack> CREATOR = new Parcelable.Creator<StickerTrack>() {

		@Override
		public StickerTrack[] newArray(int size) {
			return new StickerTrack[size];
		}

		@Override
		public StickerTrack createFromParcel(Parcel source) {
			return new StickerTrack(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(stickerBean, flags);
		float[] matrixV = new float[9];
		// matrix must be non-null here; its nine values are written as a float array.
		matrix.getValues(matrixV);
		dest.writeFloatArray(matrixV);
		dest.writeFloat(rotation);
		float[] rtM = new float[9];
		// A null rotationMatrix is written as a copy of matrix, so after unparcelling
		// rotationMatrix is never null.
		if (rotationMatrix != null)
			rotationMatrix.getValues(rtM);
		else
			matrix.getValues(rtM);
		dest.writeFloatArray(rtM);
		dest.writeParcelable(cropRect, flags);
		dest.writeParcelable(drawRect, flags);
	}

	public StickerTrack() {

	}

	private StickerTrack(Parcel source) {
		this();
		stickerBean = source.readParcelable(getClass().getClassLoader());

		float[] matrixV = new float[9];
		// readFloatArray needs an array of the written length, nine, or it throws.
		source.readFloatArray(matrixV);
		matrix = new Matrix();
		matrix.setValues(matrixV);

		rotation = source.readFloat();

		float[] rtM = new float[9];
		source.readFloatArray(rtM);
		rotationMatrix = new Matrix();
		rotationMatrix.setValues(rtM);

		// RectF is a framework class, so a null loader is enough to read it.
		cropRect = source.readParcelable(null);
		drawRect = source.readParcelable(null);
	}
}
