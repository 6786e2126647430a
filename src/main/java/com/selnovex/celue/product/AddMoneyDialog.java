/*
 * Shows a full-screen popup where the user adds a whole-number amount to the order `orderId`. As
 * the user types, the popup shows the current stop-loss and a running total of stop-loss plus the
 * typed amount. The positive button starts an `AddMoneyTask`, which checks the amount off the UI
 * thread and sends it through `DMJson` or `JCJson` depending on `type`. On success the task shows
 * a toast, refreshes fragments held by `MainActivity.instance` and closes the popup. Opening and
 * closing both animate `relativeLayout12`, and `barview2` in the host activity is shown while the
 * popup is up. The platform `dismiss` only runs once the close animation ends.
 */
package com.selnovex.celue.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.json.DMJson;
import com.selnovex.celue.json.JCJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigDecimal;

public class AddMoneyDialog extends PopupWindow
{
	View rootView;
	RelativeLayout relativeLayout12;
	Button negativeButton;
	Button positiveButton;
	Activity activity;
	String type;
	String orderId;
	String stopLoss;
	String stopLossRate;
	/**
	 * While false, the overridden `dismiss()` does nothing, so the negative button and
	 * `PopupWindow`'s own dismiss calls leave the popup up; `close()` ignores this flag.
	 */
	boolean cancelable = true;
	/**
	 * Set by `show()`: true if the last attempt to show threw, false after a successful one.
	 */
	boolean showerror = false;
	/**
	 * Looked up in the host activity's layout, not in the popup's, so it may be null; every use
	 * checks for that.
	 */
	View barview2;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private EditText editText1;
	private TextView textView5;
	
	@SuppressLint({ "InflateParams", "NewApi" })
	public AddMoneyDialog(Activity activity, String type, String orderId, String stopLoss, String stopLossRate)
	{
		super(activity);

		this.activity = activity;
		this.type = type;
		this.orderId = orderId;
		this.stopLoss = stopLoss;
		this.stopLossRate = stopLossRate;
		
		// The layout is inflated without a parent, so its root layout params are not applied; the
		// popup's size comes from `setWidth` and `setHeight` below instead.
		rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_addmoney, null);
		this.setContentView(rootView);  
	    this.setWidth(LayoutParams.FILL_PARENT);  
	    this.setHeight(LayoutParams.FILL_PARENT);  
	    this.setFocusable(true);
	    // With a background drawable set, `PopupWindow` handles the back key and touches outside
	    // the content by calling `dismiss()`, which here is the animated override.
	    this.setBackgroundDrawable(new BitmapDrawable());
	    this.setTouchable(true);
	    
	    relativeLayout12 = (RelativeLayout)rootView.findViewById(R.id.relativeLayout12);
		negativeButton   = (Button) rootView.findViewById(R.id.negativeButton);
		positiveButton   = (Button) rootView.findViewById(R.id.positiveButton);
		textView4 = (TextView) rootView.findViewById(R.id.textView4);
		editText1 = (EditText) rootView.findViewById(R.id.editText1);
		textView5 = (TextView) rootView.findViewById(R.id.textView5);
		
		// `intValue` truncates rather than rounds: a stop-loss of "350.8" shows as "-350元". A
		// `stopLoss` that `Float.valueOf` cannot parse makes the constructor throw.
		textView4.setText("-"+Float.valueOf(stopLoss).intValue()+"元");
		
		if("jiacha".equals(type))
		{
			// Only the hint depends on `type`; the multiple-of-100 rule is enforced for every type
			// in `AddMoneyTask`.
			editText1.setHint("100的整数倍");
		}
		
		editText1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					// Example: stopLoss "350.5" and input "200" give 550.50, which `floatValue`
					// turns into 550.5 and shows as "-550.5元". Empty or non-numeric input makes
					// the `BigDecimal` constructor throw, which the catch below handles.
					Float total = new BigDecimal(stopLoss).add(new BigDecimal(editText1.getText().toString())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					
					textView5.setText("-"+total+"元");
				}
				catch(Exception e)
				{
					
					// Falls back to the truncated stop-loss alone, the same text the constructor
					// shows before any input.
					textView5.setText("-"+Float.valueOf(stopLoss).intValue()+"元");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}});
		
		barview2 = activity.findViewById(R.id.barview2);
		
		// `barview2` is only toggled on KitKat and later; on older versions it is left as it is.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			if(barview2!=null)
				barview2.setVisibility(View.VISIBLE);
		
		
		// The panel grows from 30% to 120% scale and settles at 100% over 600 ms, while fading in
		// from 30% opacity over 400 ms.
		AnimatorSet animatorSet = new AnimatorSet();   //动画集合
		animatorSet.setInterpolator(new LinearInterpolator());//设置为线性
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(relativeLayout12, "scaleX", 0.3f, 1.2f, 1f).setDuration(600), 
				ObjectAnimator.ofFloat(relativeLayout12, "scaleY", 0.3f, 1.2f, 1f).setDuration(600), 
				ObjectAnimator.ofFloat(relativeLayout12, "alpha",  0.3f, 1f).setDuration(400)
		);
		animatorSet.start();
		
		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only one request runs at a time: taps while a task is pending or running are
				// ignored.
				if(addMoneyTask==null||addMoneyTask.getStatus()==AsyncTask.Status.FINISHED)
				{
					addMoneyTask = new AddMoneyTask();
					addMoneyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	/**
	 * Runs the same shrink-and-fade as `dismiss()` but ignores `cancelable`, so it always ends by
	 * closing the window.
	 */
	public void close()
	{
		AnimatorSet animatorSet = new AnimatorSet();   //动画集合
		animatorSet.setInterpolator(new LinearInterpolator());//设置为线性
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(relativeLayout12, "scaleX", 1f, 1.2f, 0.3f).setDuration(400), 
				ObjectAnimator.ofFloat(relativeLayout12, "scaleY", 1f, 1.2f, 0.3f).setDuration(400), 
				ObjectAnimator.ofFloat(relativeLayout12, "alpha",  1f, 0.3f).setDuration(300)
		);
		animatorSet.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator){}
			@Override
			public void onAnimationRepeat(Animator animator){}
			@Override
			public void onAnimationEnd(Animator animator)
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					if(barview2!=null)
						barview2.setVisibility(View.GONE);
				
				try
				{
					// Calls the platform `dismiss` directly; calling the override here would start
					// another animation instead of closing. Failures are only printed.
					AddMoneyDialog.super.dismiss();
				}
				catch(Exception e){e.printStackTrace();}
			}
			@Override
			public void onAnimationCancel(Animator animator){}
		});
		animatorSet.start();
	}
	
	@Override
	public void dismiss()
	{
		// When `cancelable` is false no animation starts and the popup stays open.
		if(cancelable) 
		{
			AnimatorSet animatorSet = new AnimatorSet();   //动画集合
			animatorSet.setInterpolator(new LinearInterpolator());//设置为线性
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(relativeLayout12, "scaleX", 1f, 1.2f, 0.3f).setDuration(400), 
					ObjectAnimator.ofFloat(relativeLayout12, "scaleY", 1f, 1.2f, 0.3f).setDuration(400), 
					ObjectAnimator.ofFloat(relativeLayout12, "alpha",  1f, 0.3f).setDuration(300)
			);
			animatorSet.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animator){}
				@Override
				public void onAnimationRepeat(Animator animator){}
				@Override
				public void onAnimationEnd(Animator animator)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						if(barview2!=null)
							barview2.setVisibility(View.GONE);
					
					try
					{
						AddMoneyDialog.super.dismiss();
					}
					catch(Exception e){e.printStackTrace();}
				}
				@Override
				public void onAnimationCancel(Animator animator){}
			});
			animatorSet.start();
		}
	} 
	
	public void show()
	{
		try
		{
			// `ADJUST_RESIZE` makes the soft keyboard resize the popup instead of covering the
			// amount field.
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Anchoring to the decor view at 0,0 with `FILL_PARENT` size covers the whole activity
			// window. This throws if that window cannot host a popup, for example before it is
			// attached.
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			showerror = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// No close animation will run after a failed show, so `barview2` is hidden here
			// instead.
			showerror = true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				if(barview2!=null)
					barview2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds the last task started so the positive button can tell whether one is still running.
	 */
	AddMoneyTask addMoneyTask;
	private class AddMoneyTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... arg0)
		{
			String money = editText1.getText().toString();
			JsonReData jsonReData;
			
			// "0" is refused here; parsing then refuses text that is not a whole number.
			if(money.equals("")||money.equals("0"))
				return "输入的金额不正确";
			
			// Text that is not a whole number within int range, such as "100.5", is refused like
			// an empty amount.
			Integer amount;
			try { amount = Integer.valueOf(money); }
			catch (NumberFormatException e) { return "输入的金额不正确"; }
			
			// Both branches apply the same rule: 250 is refused, 300 is accepted.
			if("jiacha".equals(type))
			{
				if(amount%100!=0)
					return "追加的金额必须为100的整数倍";
			}
			else
			{
				if(amount%100!=0)
					return "追加的金额必须为100的整数倍";
			}
			
			String result;
			
			// Only "dianmai" goes to `DMJson`; every other `type`, including "jiacha", goes to
			// `JCJson`. The amount is sent as the text the user typed.
			if("dianmai".equals(type))
				jsonReData = DMJson.addCautionMoney(orderId, money);
			else
				jsonReData = JCJson.addCautionMoney(orderId, money);
			
			// "intent" is the success marker that `onPostExecute` tests for; any other returned
			// string is shown to the user as a message.
			if(jsonReData.isSuss())
				result = "intent";
			else
				result = jsonReData.getRespMsg();

			return result;
		}
		
        @Override
        protected void onPostExecute(String arg)
        {
        	if(arg.equals("intent"))
    		{
        		MsgUtil.sendToast(activity, "right", "追加成功");
        		
        		// The `transactionFragment22` list is refreshed only for types other than
        		// "dianmai"; `myFragment` is refreshed in every success case.
        		if(!"dianmai".equals(type))
				{
					MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment22.refresh();
				}

				MainActivity.instance.myFragment.refresh();
				
    			// Closes through the animated override, so it has no effect while `cancelable` is
    			// false.
    			dismiss();
    		}
    		else
    		{
    			// Covers local validation messages as well as the server's response message.
    			MsgUtil.sendToast(activity, "info", arg);
    		}
        }
	}
}
