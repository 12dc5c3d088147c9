/*
 * Sets a SignatureView's stroke width from the brush button clicked, converting
 * density-independent sizes to pixels.
 */
package com.lorvolia.views;

import android.view.View;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;

class BrushClickListener implements View.OnClickListener {
	
	private SignatureView view;

	public BrushClickListener(SignatureView view) {
		this.view = view;
	}

	@Override
	public void onClick(View p) {
		// Unknown ids keep the 8 dp default; e.g. btnBrush3 on a density 2 screen gives 14 * 2 =
		// 28 pixels.
		float size = 8;
		switch (p.getId()) {
		case R.id.btnBrush1:
			size = 8;
			break;
		case R.id.btnBrush2:
			size = 11;
			break;
		case R.id.btnBrush3:
			size = 14;
			break;
		case R.id.btnBrush4:
			size = 17;
			break;
		case R.id.btnBrush5:
			size = 20;
			break;
		}

		float density = MyApp.get().getResources().getDisplayMetrics().density;
		view.setSignatureWidth(size * density);
		view.postInvalidate();

	}

}
