/*
 * Runs a four-step password-recovery flow as pages of a ViewPager, each page a FindPwdFragment
 * told which step it is by its "flag" argument (1 to 4). The fragments reach this activity through
 * the static instance field: they read and write the shared smsToken, smsCertCode and
 * identityCertCode, and they move the pager forward. resendsms starts a ReSendTask that requests
 * the SMS, stores the token, moves to the second page and counts down sixty seconds on the resend
 * label. The back key and the action-bar back button both step back one page, and they close the
 * activity only from the first page.
 */
package com.selnovex.celue.user;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.basic.MyViewPagerAdapter;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FindPwdActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private MyViewPagerAdapter mViewPagerAdapter;
	private List<Fragment> mFragments;

	public ViewPager mViewPager;
	ActionBar actionBar;
	private ProgressBar progressBar1;
	private ImageView point;
	/**
	 * Step state shared with the fragments: ReSendTask sets smsToken, which the SMS-code step
	 * sends. That step stores smsCertCode, the identity step stores identityCertCode, and the
	 * final reset request sends both.
	 */
	public String smsToken, identityCertCode, smsCertCode;

	public RelativeLayout relativelayout1;
	TextView textView1, textView2, textView3, textView4;
	ReSendTask reSendTask;
	/**
	 * Set in onCreate; the fragments and their tasks call back into the activity through it.
	 */
	public static FindPwdActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		findViewById();
		initData();
		instance = this;
		MainActivity.appMap.put("FindPwdActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("FindPwdActivity");
	}

	private void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		relativelayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		point = (ImageView) findViewById(R.id.point);
		actionBar = new ActionBar(this);
	}

	private void initData() {
		mFragments = new ArrayList<Fragment>();

		FindPwdFragment fragment1 = new FindPwdFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("flag", 1);
		fragment1.setArguments(bundle1);
		mFragments.add(0, fragment1);

		FindPwdFragment fragment2 = new FindPwdFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("flag", 2);
		fragment2.setArguments(bundle2);
		mFragments.add(1, fragment2);

		FindPwdFragment fragment3 = new FindPwdFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putInt("flag", 3);
		fragment3.setArguments(bundle3);
		mFragments.add(2, fragment3);

		FindPwdFragment fragment4 = new FindPwdFragment();
		Bundle bundle4 = new Bundle();
		bundle4.putInt("flag", 4);
		fragment4.setArguments(bundle4);
		mFragments.add(3, fragment4);

		mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				mFragments);

		mViewPager.setAdapter(mViewPagerAdapter);
		// With four pages this keeps every page created, so views looked up by id across pages,
		// such as findphone and resend, remain in the activity's hierarchy.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.addOnPageChangeListener(this);

		actionBar.getTitle().setText("找回登录密码");

		actionBar.getBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors onKeyDown, so both back paths walk the steps in reverse before leaving.
				if (mViewPager.getCurrentItem() != 0) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignoring auto-repeat events means holding the key steps back only one page.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (mViewPager.getCurrentItem() != 0) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(final int arg0) {
		if (arg0 >= 1) {
			textView2.setTextColor(Color.parseColor("#2f88ca"));
		} else {
			textView2.setTextColor(Color.parseColor("#666666"));
		}
		if (arg0 >= 2) {
			textView3.setTextColor(Color.parseColor("#2f88ca"));
		} else {
			textView3.setTextColor(Color.parseColor("#666666"));
		}
		if (arg0 >= 3) {
			textView4.setTextColor(Color.parseColor("#2f88ca"));
		} else {
			textView4.setTextColor(Color.parseColor("#666666"));
		}
		// Spreads the marker over three equal steps. With a 300 px bar and a 30 px point, each
		// step is 90 px, so page 2 moves it to 180 px.
		float length = (progressBar1.getWidth() - point.getWidth()) / 3.0f
				* arg0;
		ViewPropertyAnimator.animate(point).translationX(length).setDuration(500);

		// Page index times 50, so pages 0 to 3 give 0, 50, 100 and 150.
		progressBar1.setProgress(arg0 * 50);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Cancels a countdown that is still running before starting a new request, so two tasks never
	 * both drive the resend label.
	 */
	public void resendsms() {
		if (reSendTask != null
				&& reSendTask.getStatus() != AsyncTask.Status.FINISHED) {
			reSendTask.cancel(true);
		}
		String mobile = ((EditText) findViewById(R.id.findphone)).getText()
				.toString();
		reSendTask = new ReSendTask();
		reSendTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { mobile });
	}

	class ReSendTask extends AsyncTask<String, Integer, String> {
		String errormsg;

		@Override
		protected String doInBackground(String... params) {
			JsonReData reData = UserJson.sendSMS(params[0], "2", "");
			// A task cancelled by a newer request leaves smsToken to that request.
			if (isCancelled()) return "";
			if (!reData.isSuss()) {
				if ("0008".equals(reData.getRespCode())) {
					errormsg = reData.getRespMsg();
					return "login";
				} else {
					return reData.getRespMsg();
				}
			} else {
				smsToken = reData.getDefaultValue().toString();
				publishProgress(-1);
				// Publishes 60 down to 1 at one-second intervals. cancel(true) interrupts the
				// sleep, which ends the loop early.
				for (int i = 60; i > 0; i--) {
					publishProgress(i);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// -1 signals that the SMS was sent; the rest is the countdown
			if (values[0] == -1) {
				mViewPager.setCurrentItem(1);
				return;
			}
			TextView tx = (TextView) findViewById(R.id.resend);

			// Disables the label only on the first tick, which stops repeated taps during the
			// countdown.
			if (values[0] == 60) {
				tx.setEnabled(false);
			}

			tx.setText("重新获取(" + values[0] + "s)");
			tx.setTextSize(14f);
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(FindPwdActivity.this, errormsg);
				return;
			}
			if (result == null || result.equals("")) {

			} else {
				MsgUtil.sendToast(FindPwdActivity.this, "error", result);
			}
			// Runs after success and after failure alike; a cancelled task skips onPostExecute, so
			// the newer task keeps control of the label.
			TextView tx = (TextView) findViewById(R.id.resend);
			tx.setEnabled(true);
			tx.setText("重新获取");
			tx.setTextSize(16f);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		// Both back paths end here, so leaving the screen stops any pending countdown task.
		if (reSendTask != null
				&& reSendTask.getStatus() != AsyncTask.Status.FINISHED) {
			reSendTask.cancel(true);
		}
		super.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
