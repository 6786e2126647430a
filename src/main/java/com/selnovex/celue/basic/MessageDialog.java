package com.selnovex.celue.basic;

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
import android.widget.TextView;

import com.selnovex.celue.R;

/**
 * 通用提示弹窗: 可选标题、消息和一到两个按钮, 全屏半透明背景上居中显示
 */
public class MessageDialog extends PopupWindow {

	View rootView;
	Activity activity;
	TextView title;
	TextView message;
	Button positiveButton;
	Button negativeButton;
	boolean cancelable = true;
	// MainActivity re-shows the upgrade prompt on resume while this stays true; tapping upgrade
	// clears it.
	boolean showerror = true;
	View barview2;

	public MessageDialog(Activity context) {
		super(context);
		activity = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
		this.setContentView(rootView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// A non-null background lets the back key close the popup.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		title = (TextView) rootView.findViewById(R.id.title);
		message = (TextView) rootView.findViewById(R.id.message);
		positiveButton = (Button) rootView.findViewById(R.id.positiveButton);
		negativeButton = (Button) rootView.findViewById(R.id.negativeButton);
		barview2 = activity.findViewById(R.id.barview2);
		// Same as UpdateDialog: the host's barview2 is shown while the popup is open.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(barview2!=null){
				barview2.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setMessage(CharSequence msg){
		message.setText(msg);
	}

	public void setTitle(String text){
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * When false, dismiss() does nothing, so the back key cannot close the popup. Only close()
	 * removes it.
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean isshowerror() {
		return showerror;
	}

	public void setshowerror(boolean showerror) {
		this.showerror = showerror;
	}

	public void setPositiveButton(String text,View.OnClickListener onClickListener){
		positiveButton.setText(text);
		positiveButton.setOnClickListener(onClickListener);
	}

	/**
	 * The negative button stays hidden until this is called.
	 */
	public void setNegativeButton(String text,View.OnClickListener onClickListener){
		negativeButton.setText(text);
		negativeButton.setOnClickListener(onClickListener);
		negativeButton.setVisibility(View.VISIBLE);
	}

	public void close() {
		hideBar();
		super.dismiss();
	}

	@Override
	public void dismiss() {
		if(cancelable){
			hideBar();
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
			hideBar();
		}
	}

	private void hideBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if(barview2!=null){
				barview2.setVisibility(View.GONE);
			}
		}
	}

}
