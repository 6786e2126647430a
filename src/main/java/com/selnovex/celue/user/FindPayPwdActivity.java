/*
 * Runs a three-step password-reset flow: a ViewPager holds three FindPayPwdFragment pages, a step
 * indicator shows progress, and a task requests the SMS code and counts down. onCreate binds the
 * views, builds the pages and requests an SMS at once through resendsms. It then stores the
 * activity in the static instance field, so the fragments can read smsToken and write smsCertCode
 * and identityCertCode, which the final reset call needs. Back navigation moves one page back and
 * closes the screen only from the first page. finish cancels any countdown that is still running.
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

public class FindPayPwdActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	public ViewPager mViewPager;
	private List<Fragment> mFragments;
	private MyViewPagerAdapter mViewPagerAdapter;
	ActionBar actionBar;
	public RelativeLayout relativelayout1;
	TextView textView1,textView2,textView3;
    /**
     * The only countdown task; resendsms replaces it, and resendsms and finish cancel it if it is
     * still running.
     */
    ReSendTask reSendTask;
    private ProgressBar progressBar1;
    private ImageView point;

    /**
     * smsToken is written by ReSendTask, smsCertCode by fragment step 1 and identityCertCode by
     * fragment step 2; the fragment tasks read them all through instance.
     */
    public String smsCertCode;
    public String identityCertCode;
    public String smsToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaypwd);
		findViewById();
		initData();
		// Assigned after initData. Nothing started there reads it; the fragments reach it only
		// from click handlers and tasks that run later.
		instance=this;
		MainActivity.appMap.put("FindPayPwdActivity", this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("FindPayPwdActivity");
	}
	private void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		relativelayout1=(RelativeLayout)findViewById(R.id.relativeLayout1);
        progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
        point=(ImageView)findViewById(R.id.point);
        textView2=(TextView)findViewById(R.id.textView2);
        textView3=(TextView)findViewById(R.id.textView3);
        textView1=(TextView)findViewById(R.id.textView1);
        actionBar=new ActionBar(this);
	}

    /**
     * Static handle to the most recently created activity; all three fragment pages reach the
     * shared codes and the pager through it.
     */
    public static FindPayPwdActivity instance=null;
	/**
	 * 初始化数据,创建三个步骤的Fragment
	 */
	private void initData() {
		// The list index equals the pager position, and the "flag" argument (1, 2, 3) tells each
		// fragment which layout and button action to use.
		mFragments = new ArrayList<Fragment>();
        FindPayPwdFragment fragment;
        Bundle bundle;
		// 设置数据
		fragment = new FindPayPwdFragment();
		bundle = new Bundle();
		bundle.putInt("flag", 1);
		fragment.setArguments(bundle);
		mFragments.add(0, fragment);

		fragment = new FindPayPwdFragment();
		bundle = new Bundle();
		bundle.putInt("flag", 2);
		fragment.setArguments(bundle);
		mFragments.add(1, fragment);

		fragment = new FindPayPwdFragment();
		bundle = new Bundle();
		bundle.putInt("flag", 3);
		fragment.setArguments(bundle);
		mFragments.add(2, fragment);


		// Adapter的初始化
		mViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mFragments);
		// The adapter serves the pages in list order, so page 0 is the SMS step, page 1 the
		// identity step and page 2 the new-password step.
		mViewPager.setAdapter(mViewPagerAdapter);


		// 设置ViewPager最大缓存的页面个数
		mViewPager.setOffscreenPageLimit(3);
		// 添加viewpager切换监听
		mViewPager.addOnPageChangeListener(this);
        // The back arrow mirrors onKeyDown: it steps back one page, and only from page 0 does it
        // close the activity.
        actionBar.getTitle().setText("找回交易密码");
        actionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewPager.getCurrentItem()!=0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
                } else {
                    finish();
                }
            }
        });

        // The first SMS is requested as soon as the screen opens, so the first page's resend label
        // starts counting down without a tap.
        resendsms();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of zero means a held key steps back only once. Returning
        // true consumes the key, so the default back action cannot close the activity from a later
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
            if(mViewPager.getCurrentItem()!=0) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
        // Position 0 greys both later labels, position 1 highlights textView2, and position 2
        // highlights textView2 and textView3; textView1 is never recoloured here.
        if(position>=1){
            textView2.setTextColor(Color.parseColor("#2f88ca"));
        }else{
            textView2.setTextColor(Color.parseColor("#666666"));
        }
        if(position>=2){
            textView3.setTextColor(Color.parseColor("#2f88ca"));
        }else{
            textView3.setTextColor(Color.parseColor("#666666"));
        }
        // Each step moves the point by half the track it can travel. For example, with a 400 px
        // bar and a 40 px point, one step is 180 px, so position 2 slides it to 360 px over 500
        // ms.
        float aniWidth=((progressBar1.getWidth()-point.getWidth())/2.0F)*position;
        ViewPropertyAnimator.animate(point).translationX(aniWidth).setDuration(500);
        // Sets the progress to 0, 50 or 100 for positions 0, 1 and 2.
        progressBar1.setProgress(position*50);

	}

    public void resendsms(){
        // cancel(true) interrupts the running task's sleep, which ends its loop. AsyncTask does
        // not call onPostExecute for a cancelled task, so the old task cannot re-enable the resend
        // label under the new countdown.
        if(reSendTask!=null&&reSendTask.getStatus()!= AsyncTask.Status.FINISHED){
            reSendTask.cancel(true);
        }
        reSendTask=new ReSendTask();
        // The integer argument is never read by doInBackground.
        reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
    }
    @Override
    public void finish() {
        // Stops the countdown thread when the screen closes, whether through back navigation or
        // after a successful reset.
        if(reSendTask!=null&&reSendTask.getStatus()!= AsyncTask.Status.FINISHED){
            reSendTask.cancel(true);
        }
        super.finish();
    }

    /**
     * Requests an SMS code, keeps the returned token in smsToken and drives the 60-second
     * countdown on the resend label shown on the first page.
     */
    class ReSendTask extends AsyncTask<Integer, Integer, String> {

        String errormsg;
        @Override
        protected String doInBackground(Integer... params) {
            // The request is sent before the cancellation check, so a task cancelled meanwhile has
            // still made its call.
            JsonReData respData= UserJson.sendSMS("","3","");
            // A task cancelled by a newer request leaves smsToken to that request.
            if(isCancelled()) return "";
            if(respData.isSuss()){
                smsToken = respData.getDefaultValue().toString();
                // Publishes 60 down to 1, each after a one-second sleep, so the first update
                // arrives about one second after the request succeeds.
                for(int i=60;i>0;i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt, such as the one from cancel(true), ends the countdown
                        // early.
                        break;
                    }
                    publishProgress(i);
                }
            }
            else {
                if("0008".equals(respData.getRespCode())) {
                    errormsg = respData.getRespMsg();
                    return "login";
                }
                return respData.getRespMsg();
            }
            // A successful run returns an empty string: onPostExecute shows no toast and only
            // restores the resend label.
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The label belongs to the first fragment's layout and is looked up through the
            // activity each time, so it returns early if that page's view is not there.
            TextView resend=(TextView)findViewById(R.id.resend);
            if(resend==null) return;
            // The first update (60) disables the label, and the later updates leave it disabled.
            if(values[0]==60) {
                resend.setEnabled(false);
            }
            resend.setText("重新获取(" + values[0] + "s)");
            resend.setTextSize(14);
        }

        @Override
        protected void onPostExecute(String result) {
            // The relogin path returns early, so the resend label is not restored.
            if("login".equals(result)) {
                MainActivity.instance.relogin(FindPayPwdActivity.this, errormsg);
                return;
            }
            else{
                if(result!=null&&!result.equals(""))
                    MsgUtil.sendToast(FindPayPwdActivity.this,"error",result);
            }
            // Reached after success or after a server error, so the label can be tapped again with
            // its normal text and size.
            TextView resend=(TextView)findViewById(R.id.resend);
            if(resend==null) return;
            resend.setEnabled(true);
            resend.setText("重新获取");
            resend.setTextSize(16);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
