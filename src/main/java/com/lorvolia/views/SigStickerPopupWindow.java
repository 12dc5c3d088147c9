/*
 * Builds and shows a popup for drawing a signature and saving it as a sticker. It inflates the
 * layout, sets the SignatureView's starting colour and width, wires the colour and brush buttons
 * to ColorClickListener and BrushClickListener, and attaches undo, close and done handlers. Done
 * renders the signature to a bitmap, saves it to custom sticker storage and passes a StickerEntity
 * for that file to the StickerActivity.
 */
package com.lorvolia.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.plugin.library.to.StickerEntity;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;

public class SigStickerPopupWindow {
	
	/**
	 * Colour resource ids in the order of the btnColor1 to btnColor8 buttons; ColorClickListener
	 * indexes it, and index 0 is the starting colour.
	 */
	public final static int[] colors = {R.color.signature_color_1,
		R.color.signature_color_2,R.color.signature_color_3,
		R.color.signature_color_4,R.color.signature_color_5,
		R.color.signature_color_6,R.color.signature_color_7,
		R.color.signature_color_8};
	
	/**
	 * Holds the root of the most recently shown popup; each call replaces it.
	 */
	static View mainview;
	
	public static void showWindow(final StickerActivity act,View parentView){
		mainview = LayoutInflater.from(act).inflate(R.layout.popup_sig_sticker, null);
		final SignatureView signatureView = (SignatureView)mainview.findViewById(R.id.signatureView);
		// Starts at colors[0] and 8 dp, the same values as the first colour button and btnBrush1.
		signatureView.setSignatureColor(act.getResources().getColor(colors[0]));
		signatureView.setSignatureWidth(8*MyApp.get().getResources().getDisplayMetrics().density);
		final View layoutColor = mainview.findViewById(R.id.layout_color);
		final View layoutBrush = mainview.findViewById(R.id.layout_brush);
		View colorBtn = mainview.findViewById(R.id.btnColor);
		colorBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View p) {
				// The colour and brush panels are exclusive: toggling one always hides the other.
				if(layoutColor.isShown()){
					layoutColor.setVisibility(View.GONE);
				}else{
					layoutColor.setVisibility(View.VISIBLE);
				}
				layoutBrush.setVisibility(View.GONE);
			}
		});
		
		View brushBtn = mainview.findViewById(R.id.btnBrush);
		brushBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View p) {
				if(layoutBrush.isShown()){
					layoutBrush.setVisibility(View.GONE);
				}else{
					layoutBrush.setVisibility(View.VISIBLE);
				}
				layoutColor.setVisibility(View.GONE);
			}
		});
		
		BrushClickListener brushClickListener = new BrushClickListener(signatureView);
		mainview.findViewById(R.id.btnBrush1).setOnClickListener(brushClickListener);
		mainview.findViewById(R.id.btnBrush2).setOnClickListener(brushClickListener);
		mainview.findViewById(R.id.btnBrush3).setOnClickListener(brushClickListener);
		mainview.findViewById(R.id.btnBrush4).setOnClickListener(brushClickListener);
		mainview.findViewById(R.id.btnBrush5).setOnClickListener(brushClickListener);
		
		ColorClickListener colorClickListener = new ColorClickListener(signatureView,mainview);
		mainview.findViewById(R.id.btnColor1).setOnClickListener(colorClickListener);
		mainview.findViewById(R.id.btnColor2).setOnClickListener(colorClickListener);
		mainview.findViewById(R.id.btnColor3).setOnClickListener(colorClickListener);
		mainview.findViewById(R.id.btnColor4).setOnClickListener(colorClickListener);
		mainview.findViewById(R.id.btnColor5).setOnClickListener(colorClickListener);
		mainview.findViewById(R.id.btnColor6).setOnClickListener(colorClickListener);
		mainview.findViewById(R.id.btnColor7).setOnClickListener(colorClickListener);
		mainview.findViewById(R.id.btnColor8).setOnClickListener(colorClickListener);
		
		View undoBtn = mainview.findViewById(R.id.btnUndo);
		undoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View p) {
				signatureView.Undo();
			}
		});
		
		// The window leaves 10 dp on each side horizontally and subtracts the action bar plus 100
		// dp vertically; e.g. a 720-pixel-wide display at density 2 gives 680 pixels.
		float actionBarHeight = act.getResources().getDimension(R.dimen.action_bar_height);
		float density = act.getResources().getDisplayMetrics().density;
		int windowWidth= (int)(Util.getDisplayWidth(act)-20*density);
		int windowHeight = (int) (Util.getDisplayHeight(act) - actionBarHeight-100*density);
		final PopupWindow window = new PopupWindow(mainview,windowWidth, windowHeight, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		// Outside touches do not close this window; the close and done buttons dismiss it
		// explicitly.
		window.setOutsideTouchable(false);
		
		View closeBtn = mainview.findViewById(R.id.btnClose);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View p) {
				window.dismiss();
			}
		});
		//done button
		View doneBtn = mainview.findViewById(R.id.btnDone);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View p) {
				StatUtils.onAddSignatureSticker(act);
				Bitmap bitmap = signatureView.getSignatureBitmap();
				// Nothing is saved when getSignatureBitmap returns null, and a failed save adds no
				// sticker; the window is dismissed either way.
				if(bitmap!=null){
					String image = AppStorage.getCustomStickerDir() + AppStorage.getCustomStickerFileName();
					boolean saveSuccess = AppStorage.saveBitmap(bitmap, image);
					if(saveSuccess){
						StickerEntity stickerBean = new StickerEntity(act.getPackageName(),
								"file://" + image,bitmap.getWidth(),bitmap.getHeight());
						act.addSticker(stickerBean);
					}
				}
				window.dismiss();
			}
		});
		
		// The animation style is set before showAtLocation so it applies to this showing.
		window.setAnimationStyle(R.style.Animations_PopDownMenu_Down);
		window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
}
