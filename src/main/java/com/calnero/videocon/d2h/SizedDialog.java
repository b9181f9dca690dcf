/*
 * A Dialog that is 14 grid units wide, with a white background and the screen behind it dimmed by
 * 0.7. show copies the window attributes, changes them, and applies them after super.show().
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.calnero.videocon.d2h.utils.AppUtils;

public class SizedDialog extends Dialog {
	
	int dialogWidth = 0;
	public SizedDialog(Activity activity) {
		super(activity);
		if(activity != null){
			dialogWidth = AppUtils.getGridUnit(activity) * 14;
		}
	}
	
	
	@Override
	public void show() {
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.white);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.copyFrom(window.getAttributes());
		// A null activity leaves dialogWidth at 0, so the window keeps its default width.
		if(dialogWidth > 0){
			windowParams.width = dialogWidth;
		}
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.dimAmount = 0.7f;
		super.show();
		getWindow().setAttributes(windowParams);
	}
}
