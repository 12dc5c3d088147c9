/*
 * Handles the eight colour buttons of the signature popup: it marks the chosen swatch with its
 * check view and sets the matching colour on the SignatureView.
 */
package com.lorvolia.views;

import android.view.View;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;

class ColorClickListener implements View.OnClickListener {
	
	private SignatureView view;
    private View mainView;

	/**
	 * mainView is the popup root in which the eight check views are looked up on every click.
	 */
	public ColorClickListener(SignatureView view,View mainview) {
		this.view = view;
        mainView = mainview;
	}

	@Override
	public void onClick(View p) {
        // All eight check marks are hidden first so just one is visible after a known button is
        // clicked; an unknown id falls back to colors[0] with no check shown.
        mainView.findViewById(R.id.color1Check).setVisibility(View.INVISIBLE);
        mainView.findViewById(R.id.color2Check).setVisibility(View.INVISIBLE);
        mainView.findViewById(R.id.color3Check).setVisibility(View.INVISIBLE);
        mainView.findViewById(R.id.color4Check).setVisibility(View.INVISIBLE);
        mainView.findViewById(R.id.color5Check).setVisibility(View.INVISIBLE);
        mainView.findViewById(R.id.color6Check).setVisibility(View.INVISIBLE);
        mainView.findViewById(R.id.color7Check).setVisibility(View.INVISIBLE);
        mainView.findViewById(R.id.color8Check).setVisibility(View.INVISIBLE);
		int id = SigStickerPopupWindow.colors[0];
		switch (p.getId()) {
		case R.id.btnColor1:
            id = SigStickerPopupWindow.colors[0];
            mainView.findViewById(R.id.color1Check).setVisibility(View.VISIBLE);
			break;
		case R.id.btnColor2:
            id = SigStickerPopupWindow.colors[1];
            mainView.findViewById(R.id.color2Check).setVisibility(View.VISIBLE);
			break;
		case R.id.btnColor3:
			id = SigStickerPopupWindow.colors[2];
            mainView.findViewById(R.id.color3Check).setVisibility(View.VISIBLE);
			break;
		case R.id.btnColor4:
			id = SigStickerPopupWindow.colors[3];
            mainView.findViewById(R.id.color4Check).setVisibility(View.VISIBLE);
			break;
		case R.id.btnColor5:
			id = SigStickerPopupWindow.colors[4];
            mainView.findViewById(R.id.color5Check).setVisibility(View.VISIBLE);
			break;
		case R.id.btnColor6:
			id = SigStickerPopupWindow.colors[5];
            mainView.findViewById(R.id.color6Check).setVisibility(View.VISIBLE);
			break;
		case R.id.btnColor7:
			id = SigStickerPopupWindow.colors[6];
            mainView.findViewById(R.id.color7Check).setVisibility(View.VISIBLE);
			break;
		case R.id.btnColor8:
			id = SigStickerPopupWindow.colors[7];
            mainView.findViewById(R.id.color8Check).setVisibility(View.VISIBLE);
			break;
		}
		
		// The colors array holds resource ids, so each is resolved to an ARGB value through the
		// application resources before reaching the view.
		int color = MyApp.get().getResources().getColor(id);
		view.setSignatureColor(color);
		view.postInvalidate();

	}

}
