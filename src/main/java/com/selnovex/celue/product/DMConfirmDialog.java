/*
 * Shows a full-screen popup that confirms buying a stock. It displays the name and code, the
 * deposit, the lot count and the deposit per lever unit rounded to whole yuan. The positive button
 * starts a `ButtonTask` that calls `DMJson.buyNow`, and the popup starts closing in the same click
 * without waiting for the result. Depending on the task's result, the code logs the user out and
 * opens `LoginActivity` after a message, offers a recharge dialog, refreshes fragments on
 * `MainActivity.instance`, or shows a toast. The open and close animations and the `barview2`
 * handling work as in `AddMoneyDialog`.
 */
package com.selnovex.celue.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.json.DMJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.math.BigDecimal;

public class DMConfirmDialog extends PopupWindow
{
	View rootView;
	RelativeLayout relativeLayout12;
	Button negativeButton;
	Button positiveButton;
	Activity activity;
	/**
	 * `stockCode`, `leverMultiple` and `deposit` are kept because `ButtonTask` sends them after
	 * the constructor returns; the other constructor arguments are only used for display.
	 */
	String stockCode;
	String leverMultiple;
	String deposit;
	/**
	 * While false, `dismiss()` does nothing; `close()` ignores this flag.
	 */
	boolean cancelable = true;
	/**
	 * Set by `show()`: true if the last attempt to show threw.
	 */
	boolean showerror = false;
	/**
	 * Found in the host activity's layout, so it may be null; each use checks for that.
	 */
	View barview2;
	private TextView textView4;
	private TextView textView6;
	private TextView textView7;
	private TextView textView29;
	
	@SuppressLint({ "InflateParams", "NewApi" })
	public DMConfirmDialog(Activity activity, String stockName, String stockCode, String leverMultiple, String multiple, String price, String deposit)
	{
		super(activity);

		this.activity = activity;
		
		rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_dmconfirm, null);
		this.setContentView(rootView);  
	    this.setWidth(LayoutParams.FILL_PARENT);  
	    this.setHeight(LayoutParams.FILL_PARENT);  
	    this.setFocusable(true);
	    this.setBackgroundDrawable(new BitmapDrawable());
	    this.setTouchable(true);
	    
	    relativeLayout12 = (RelativeLayout)rootView.findViewById(R.id.relativeLayout12);
		negativeButton   = (Button) rootView.findViewById(R.id.negativeButton);
		positiveButton   = (Button) rootView.findViewById(R.id.positiveButton);
		textView4 = (TextView) rootView.findViewById(R.id.textView4);
		textView6 = (TextView) rootView.findViewById(R.id.textView6);
		textView7 = (TextView) rootView.findViewById(R.id.textView7);
		textView29 = (TextView) rootView.findViewById(R.id.textView29);
		
		this.stockCode = stockCode;
		this.leverMultiple = leverMultiple;
		this.deposit = deposit;
		
		textView29.setText(stockName+"("+stockCode+")");
		textView4.setText(deposit+"元");
		textView6.setText(FormatUtil.formatShou(multiple)+"手");
		
		try
		{
			// Example: deposit "1000" with leverMultiple "8" gives 125.0, shown as "125元"; with
			// "3" it gives 333.33, shown as "333元". A lever of "0" gives Infinity, and `new
			// BigDecimal` throws on that, so the catch shows "元" alone. Null or non-numeric values
			// take the same path.
			float perLever = Float.valueOf(deposit) / Float.valueOf(leverMultiple);
			
			textView7.setText(new BigDecimal(perLever).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()+"元");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			textView7.setText("元");
		}
		
		
		barview2 = activity.findViewById(R.id.barview2);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			if(barview2!=null)
				barview2.setVisibility(View.VISIBLE);
		
		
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
				// Starts a request only if none is running, so repeated taps cannot send duplicate
				// buy orders.
				if(buttonTask==null||buttonTask.getStatus()==AsyncTask.Status.FINISHED)
				{
					buttonTask = new ButtonTask();
					buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
				// The popup closes whether or not a task was started; the task's later callbacks
				// only use `activity` and `MainActivity.instance`, not this popup's views.
				dismiss();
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
	
	public void close()
	{
		// Same shrink-and-fade as `dismiss()`, but always ends by closing the window, whatever
		// `cancelable` is.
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
					// Calls the platform `dismiss` directly; the override would only start another
					// animation. Failures are only printed.
					DMConfirmDialog.super.dismiss();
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
		// With `cancelable` false the popup stays open and no animation runs.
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
						DMConfirmDialog.super.dismiss();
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
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Anchored to the decor view at 0,0 with `FILL_PARENT` size, so the popup covers the
			// whole activity window.
			this.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			showerror = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed show never reaches a close animation, so `barview2` is hidden here
			// directly.
			showerror = true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				if(barview2!=null)
					barview2.setVisibility(View.GONE);
		}
	}
	
	ButtonTask buttonTask;
	private class ButtonTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Carries the server's message from `doInBackground` to `onPostExecute` for the "login"
		 * and "money" results; it is left null for other results.
		 */
		String errormsg;
		@Override
		protected String doInBackground(Void... arg)
		{
			String respMsg;
			JsonReData jsonReData;

			// Without a lever value no request is sent, and this waiting message is shown as a
			// toast.
			if (leverMultiple == null || leverMultiple.equals(""))
				return "数据加载中，请稍候...";
			
			jsonReData = DMJson.buyNow(stockCode, leverMultiple, deposit);

			// The returned string is a marker: "intent" for success, "login" for response code
			// "0008", "money" for "ORDER.301". Any other string is the server's message, shown as
			// a toast.
			if (jsonReData.isSuss())
				respMsg = "intent";
			else if("0008".equals(jsonReData.getRespCode()))
			{
				respMsg = "login";
				errormsg = jsonReData.getRespMsg();
			}
			else if("ORDER.301".equals(jsonReData.getRespCode()))
			{
				respMsg = "money";
				errormsg = jsonReData.getRespMsg();
			}
			else
				respMsg = jsonReData.getRespMsg();
			
			return respMsg;
		}

		@Override
		protected void onPostExecute(final String arg)
		{
			if("login".equals(arg))
			{
				// `MainActivity.instance.loginDialog` is shared across the app, so a second
				// "login" result while one is already showing is dropped.
				if(MainActivity.instance.loginDialog!=null&&MainActivity.instance.loginDialog.isShowing())
					return;
				
				MainActivity.instance.loginDialog = new MessageDialog(activity);
				MainActivity.instance.loginDialog.setMessage(errormsg);
				MainActivity.instance.loginDialog.setPositiveButton("确定", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.instance.loginDialog.dismiss();
					}
				});
				
				
				// However the message is closed, this switches to tab 0, logs out through
				// `MainActivity` and opens `LoginActivity`.
				MainActivity.instance.loginDialog.setOnDismissListener(new PopupWindow.OnDismissListener() 
				{
		            @Override
		            public void onDismiss() 
		            {
		            	MainActivity.instance.setCurrentItem(0);
						MainActivity.instance.loginOut();
						
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);
						
						MainActivity.instance.loginDialog.dismiss();
						
		            }
		        });
				
				MainActivity.instance.loginDialog.show();
			}
			else if(arg.equals("money"))
			{
				// The confirm click has already started closing this popup; this call repeats that
				// close before showing the recharge prompt.
				dismiss();
				
				final MessageDialog dialog = new MessageDialog(activity);
				dialog.setMessage("您的账户余额不足\n请充值再进行交易");
				dialog.setTitle("提示");
				dialog.setPositiveButton("充值", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The recharge button opens `Recharge1Activity` and closes the prompt; the
						// cancel button below only closes it.
						Intent intent = new Intent(activity, Recharge1Activity.class);
						activity.startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			else if(arg.equals("intent"))
			{
				// On success the `transactionFragment21` list and `myFragment` are refreshed, with
				// no toast; `AddMoneyDialog` refreshes `transactionFragment22` instead.
				MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment21.refresh();
				MainActivity.instance.myFragment.refresh();
			}
			else 
			{
				// Covers the waiting message from the empty-lever check and any server message not
				// mapped to a marker.
				MsgUtil.sendToast(activity, "info", arg);
			}
		}
	}
}
