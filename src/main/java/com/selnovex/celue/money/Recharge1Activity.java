/*
 * Takes a recharge amount, checks it and submits it as an order, then hands the order to the
 * pay-method screen. Each onResume starts GetDataTask, which loads the pay-method list into
 * payList and refreshes the balance label from FirstActivity.accountBalance. The button handler
 * will not submit until payList is loaded; it restarts that fetch instead. A valid click reaches
 * runbutton only when the user's identity status is "1", and otherwise opens name verification.
 * RechargeTask keeps the server's order map in returnmap, and its onPostExecute passes orderId,
 * realAmt, tckAmt and payList on to Recharge2Activity.
 */
package com.selnovex.celue.money;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.bankcard.AddBankCardActivity1;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.ProductJson;
import com.selnovex.celue.user.NameVerifyActivity;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MoneyTextWatcher;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Recharge1Activity extends AppCompatActivity {
	ActionBar actionBar;
	
	Button rechargeButton;
	RelativeLayout relativeLayout1;
	TextView textView2;
	EditText amountEdit;
	/**
	 * 获取支付方式的任务
	 */
	GetDataTask getDataTask;
	
	/**
	 * 充值任务
	 */
	RechargeTask rechargeTask;
	/**
	 * Null until GetDataTask succeeds. The click handler treats null as "not loaded yet", so a
	 * failed fetch keeps the user at the "please wait" toast until a later fetch succeeds.
	 */
	List<Map<String, String>> payList;
	/**
	 * Written by RechargeTask on its background thread and read in its onPostExecute for the
	 * orderId, realAmt and tckAmt extras.
	 */
	Map<String,String>  returnmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge1);
		// An optional "money" extra pre-fills the amount, and the cursor is moved to the end of
		// it. This happens before initView attaches MoneyTextWatcher, so the pre-filled text does
		// not pass through the watcher.
		String money=getIntent().getStringExtra("money");
		
		actionBar = new ActionBar(this);
		
		findview();
		if (money!=null) {
			amountEdit.setText(money);
			amountEdit.setSelection(amountEdit.getText().length());
		}
		initView();
		
		instance = this;
		// Registers under the key "Recharge1Activity". onDestroy removes that same key, so the two
		// strings must stay identical.
		MainActivity.appMap.put("Recharge1Activity", this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("Recharge1Activity");
	}
	
	private void findview(){
		textView2=(TextView) findViewById(R.id.textView2);
		amountEdit=(EditText) findViewById(R.id.et_password2);
		rechargeButton=(Button) findViewById(R.id.btn_login);
		relativeLayout1=(RelativeLayout) findViewById(R.id.relativeLayout1);
	}
	
	private void initView(){
		actionBar.getTitle().setText("充值");
		Typeface typeface = Typeface.createFromAsset(getAssets(), "DIN_Alternate_Bold.ttf"); 
		textView2.setTypeface(typeface);
		
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-string check must come before Float.valueOf, because parsing "" would
				// throw.
				if ("".equals(amountEdit.getText().toString())) {
					MsgUtil.sendToast(Recharge1Activity.this, "info", "请输入充值金额");
					return;
				}
				// Checks run in this order: empty text, pay list loaded, amount of at least 1,
				// identity status. For example "0.5" passes the first two checks and is then
				// rejected by amt<1.
				Float amt=Float.valueOf(amountEdit.getText().toString());	
				if (payList==null) {
					// A new fetch starts only when none exists or the last one has FINISHED, so
					// repeated taps while loading do not pile up tasks.
					if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
						getDataTask = new GetDataTask();
						getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					MsgUtil.sendToast(Recharge1Activity.this, "info", "请稍候");
					return;
				}
				if (amt<1) {
					MsgUtil.sendToast(Recharge1Activity.this, "info", "充值金额不能小于一元");
					return;
				}
				if ("1".equals(FirstActivity.user.getIdentitySt())) {
					runbutton();
				} else {
					Intent inte=new Intent(Recharge1Activity.this,NameVerifyActivity.class);
					inte.putExtra("source","recharge");
					startActivity(inte);
					MsgUtil.sendToast(Recharge1Activity.this, "info", "为了保障您的账户安全,请先进行实名认证");
				}
			}
		});
		
		if (FirstActivity.accountBalance!=null) {
			textView2.setText(FormatUtil.formatMoney(FirstActivity.accountBalance.toString()));
		}
		
		// The watcher is attached after the initial text and balance are set.
		amountEdit.addTextChangedListener(new MoneyTextWatcher(amountEdit));
	}
	public void runbutton() { 
		// Same single-task guard as GetDataTask: a tap while an order request is pending or
		// running starts nothing.
		if (rechargeTask == null || rechargeTask.getStatus() == AsyncTask.Status.FINISHED) {
			rechargeTask = new RechargeTask();
			rechargeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
    }

	@Override
	public void onResume() {
		// The list is fetched again on every resume, for example after returning from name
		// verification, and is skipped only while a fetch is still in progress.
		if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			// The returned string doubles as a marker and an error message: "intent" means
			// success, "login" means session expired, and anything else is the server message
			// shown as a toast.
			String data = "intent";
			JsonReData jsonReData = ProductJson.getPayFunction();
			if (jsonReData.isSuss()) {
				// Assigned from the background thread; the click handler sees it only after this
				// completes.
				payList = (List<Map<String, String>>) jsonReData.getDefaultValue();
			} else if ("0008".equals(jsonReData.getRespCode())) {
				errormsg = jsonReData.getRespMsg();
				data = "login";
			} else {
				data = jsonReData.getRespMsg();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(Recharge1Activity.this, errormsg);
			} else if ("intent".equals(result)) {
				if (FirstActivity.accountBalance != null) {
					textView2.setText(FormatUtil.formatMoney(FirstActivity.accountBalance.toString()));
				}
			} else {
				MsgUtil.sendToast(Recharge1Activity.this, "error", result);
			}
		}
	}
	private class RechargeTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		/**
		 * Read when the task object is constructed, which happens in runbutton on the UI thread,
		 * so doInBackground never reads the EditText.
		 */
		String recharge = amountEdit.getText().toString();
		@Override
		protected String doInBackground(Void... params) {
			String data = null;
			JsonReData jsonReData = ProductJson.buy("1","",recharge,"","","");
			if (jsonReData.isSuss()) {
				returnmap = jsonReData.getDatas();
				// Success is tagged "oldbank", which leads onPostExecute to Recharge2Activity.
				data = "oldbank";
			}else if ("0008".equals(jsonReData.getRespCode())) {
				errormsg = jsonReData.getRespMsg();
				data = "login";
			} else {
				data = jsonReData.getRespMsg();
			}			
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			if("login".equals(result)){
				MainActivity.instance.relogin(Recharge1Activity.this,errormsg);
			}else if("addbank".equals(result)){
				Intent intent = new Intent(Recharge1Activity.this,AddBankCardActivity1.class);
				intent.putExtra("orderId", returnmap.get("orderId"));
				intent.putExtra("realAmt", returnmap.get("realAmt"));
				intent.putExtra("tckAmt", returnmap.get("tckAmt")); 
				intent.putExtra("type", "recharge");
				startActivity(intent);
			}else if("oldbank".equals(result)){
				Intent intent = new Intent(Recharge1Activity.this,Recharge2Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId",returnmap.get("orderId"));
				bundle.putString("realAmt",returnmap.get("realAmt"));
				bundle.putString("tckAmt", returnmap.get("tckAmt"));
				// The pay list must be Serializable to ride in the Bundle; the cast throws if the
				// list object returned by getDefaultValue is not.
				bundle.putSerializable("payList", (Serializable)payList);
				intent.putExtras(bundle);
				startActivity(intent);
			}else {
				MsgUtil.sendToast(Recharge1Activity.this,"error",result);
			}
		}
	}

	/**
	 * Replaces the amount text; the MoneyTextWatcher added in initView sees this change.
	 */
	public void setEditTextValue(String value){
		amountEdit.setText(value);
	}
	
	public static Recharge1Activity instance;
}
