/*
 * Shows the result of a recharge in one of two forms, chosen by the "paywait" extra: pending when
 * it equals "paywait", completed otherwise. Both forms show realAmt formatted as money with a yuan
 * suffix. onCreate sets MyFragment.refresh so that screen reloads, and registers the activity in
 * MainActivity.appMap until onDestroy. The back arrow is hidden. The "完成" action and the pending
 * button return to MainActivity on item 3, while the success button returns without changing the
 * item.
 */
package com.selnovex.celue.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.main.MyFragment;
import com.selnovex.celue.util.FormatUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class RechargeSuccActivity extends AppCompatActivity {
	ActionBar actionBar;
	ImageView imageView1;
	TextView textView1;
	TextView textView2;
	TextView textView6;
	TextView textView7;
	Button button1;
	String realAmt;
	String paywait;
	Map<String, String> datas;
	String balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargesucc);
		realAmt = getIntent().getStringExtra("realAmt");
		paywait = getIntent().getStringExtra("paywait");
		
		findView();
		initData();

		// A static flag read elsewhere; setting it here marks that screen's data as stale once a
		// recharge result has been shown.
		MyFragment.refresh = true;
		MainActivity.appMap.put("RechargeSuccActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("RechargeSuccActivity");
	}

	private void findView(){
		actionBar = new ActionBar(this);		
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		button1 = (Button) findViewById(R.id.button1);
	}
	
	private void initData(){
		actionBar.getTitle().setText("充值结果");
		// The back arrow is hidden, which leaves the "完成" action and button1 as the on-screen ways
		// out.
		actionBar.getBack().setVisibility(View.INVISIBLE);	
		actionBar.getFunction2().setVisibility(View.VISIBLE);
		actionBar.getFunction2().setText("完成");
		actionBar.getFunction2().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in=new Intent(RechargeSuccActivity.this,MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity and finishes the
				// activities above it, rather than creating a new instance.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(in);
				// Called on the static instance right after startActivity, so it acts on the
				// existing MainActivity.
				MainActivity.instance.setCurrentItem(3);
				finish();
			}
		});
		// realAmt comes straight from the intent extra and is only formatted here.
		textView6.setText(FormatUtil.formatMoney(realAmt) + "元");
		
		// Only the exact value "paywait" selects the pending form; a missing extra (null) or any
		// other value shows success.
		if ("paywait".equals(paywait)) {
			imageView1.setImageResource(R.drawable.zhifu_money);
			textView1.setText("资金正在处理中...");
			textView2.setText("充值金额:");
			button1.setText("查看账户");
			
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent in=new Intent(RechargeSuccActivity.this,MainActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(in);
					MainActivity.instance.setCurrentItem(3);
					finish();
				}
			});
			
		}else {
			imageView1.setImageResource(R.drawable.succ_right);
			textView1.setText("充值成功 !");
			textView2.setText("您已成功充值:");
			button1.setText("立即投资");
			
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {				 				
					// Same navigation as the "完成" action, but without setCurrentItem, so
					// MainActivity keeps whichever item it last showed.
					Intent in=new Intent(RechargeSuccActivity.this,MainActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(in);
					finish();
				}
			});
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
