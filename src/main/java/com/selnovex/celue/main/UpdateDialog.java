/*
 * A full-screen PopupWindow that shows download progress with a message, a progress bar and one
 * button. On KitKat and later, creating it makes the activity's barview2 visible, and every way of
 * dismissing it hides that view again. dismiss works only while cancelable is true, while close
 * always dismisses. setOK changes the message and sets the public ok flag for callers to read.
 */
package com.selnovex.celue.main;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.R;

/**
 * 下载更新进度弹窗
 */
public class UpdateDialog extends PopupWindow {
	
	View rootView;
	Activity activity;
	public boolean ok;
	TextView message;
	RelativeLayout relativeLayout12;
	ProgressBar progressBar;
	Button positiveButton;
	boolean cancelable = true;
	View barview2;

	public UpdateDialog(Activity context) {
		super(context);
		ok = false;
		activity = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
		this.setContentView(rootView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// An empty background with focus set lets the back key and outside touches reach dismiss,
		// which then honours cancelable.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		relativeLayout12 = (RelativeLayout)rootView.findViewById(R.id.relativeLayout12);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		positiveButton = (Button)rootView.findViewById(R.id.positiveButton);
		message = (TextView) rootView.findViewById(R.id.message);
		// barview2 is looked up in the activity and may be null, hence the null checks at each
		// use.
		barview2 = activity.findViewById(R.id.barview2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(barview2!=null){
				barview2.setVisibility(View.VISIBLE);
			}
		}
		
	}

	public void setMessage(CharSequence msg){
		message.setText(msg);
	}
	
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	public void setProgress(int progress){
		progressBar.setProgress(progress);
	}
	
	public void setPositiveButton(String title,android.view.View.OnClickListener onClickListener){
		positiveButton.setText(title);
		positiveButton.setOnClickListener(onClickListener);
	}
	
	/**
	 * close dismisses regardless of cancelable, for callers that must close a non-cancelable
	 * popup.
	 */
	public void close() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(barview2!=null){
				barview2.setVisibility(View.GONE);
			}
		}
		super.dismiss();
	}

	@Override
	public void dismiss() {
		// While cancelable is false, back presses and outside touches leave the popup open.
		if(cancelable){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if(barview2!=null){
					barview2.setVisibility(View.GONE);
				}
			}
			super.dismiss();
		}
	}

	public void show() {
		// 居中显示
		try {
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			this.setFocusable(true);
		} catch (Exception e) {
			e.printStackTrace();
			// If showing fails, the bar view is hidden again, since the popup was never displayed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if(barview2!=null){
					barview2.setVisibility(View.GONE);
				}
			}
		}

	}

	public void setOK() {
		// The message and the ok flag are set, but the popup stays open.
		setMessage("下载完成");
		this.ok = true;
	}

}
