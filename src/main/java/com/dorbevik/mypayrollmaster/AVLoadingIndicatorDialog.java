package com.dorbevik.mypayrollmaster;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

// Progress shown while the app waits for the web service
public class AVLoadingIndicatorDialog extends Dialog {

	public AVLoadingIndicatorDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
