/*
 * Collects a name and ID number and submits them for real-name verification. A tap hides the
 * keyboard and starts ButtonTask, which validates the input, shows the loading overlay, calls the
 * server and returns a marker. onPostExecute then updates the cached user, redirects to re-login
 * on "0008", or shows a toast. While alive, the activity is registered in MainActivity.appMap.
 * When opened with the "lock" extra, finishing it opens the gesture lock screen.
 */
package com.selnovex.celue.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class NameVerifyActivity extends AppCompatActivity {
	public View loading2;
    TextView loadingText;
	ActionBar actionBar;
	RelativeLayout relativeLayout1;
	EditText nametext,codetext;
	Button button;
	String source;
	String lock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nameverify);
		source = getIntent().getStringExtra("source");
		// The value "lock" makes finish() open the gesture lock setup afterwards.
		lock = getIntent().getStringExtra("lock");
		nametext = (EditText)findViewById(R.id.et_password);
		codetext = (EditText)findViewById(R.id.et_password1);
		button = (Button)findViewById(R.id.btn_login);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("实名认证");
		loading2 = findViewById(R.id.loading2);
        loadingText = (TextView)loading2.findViewById(R.id.loadingText);
        loadingText.setText("认证中");
        
        button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				View view = getWindow().peekDecorView();
				if (view != null) {
				    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				ButtonTask buttonTask = new ButtonTask();
                buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		});
        
        // Registered under its class name so other code can reach this instance; onDestroy removes
        // the entry.
        MainActivity.appMap.put("NameVerifyActivity", this);
	}
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	MainActivity.appMap.remove("NameVerifyActivity");
    }
	private class ButtonTask extends AsyncTask<String, String, String> {
		String errormsg;
    	/**
    	 * Captured when the task is built in the click handler on the main thread, so the
    	 * background work reads a snapshot of the input.
    	 */
    	String name = nametext.getText().toString();
    	String code = codetext.getText().toString();
		@Override
		protected String doInBackground(String... arg0) {
			if(name.equals("")||code.equals("")){
				return "请输入姓名和身份证号";
			}
			// Only a minimum length of 15 is checked here; content and upper length are left to
			// the server.
			if(code.length()<15){
				return "身份证号格式错误";
			}
			// publishProgress comes after validation, so the overlay appears only for input that
			// is sent to the server.
			publishProgress();
			if("1".equals(FirstActivity.user.getIdentitySt())){
			}
			JsonReData re = UserJson.nameValidation(name, code);
			if(re.isSuss()){
				return "intent";
			}else{
				if("0008".equals(re.getRespCode())){
					errormsg = re.getRespMsg();
					return "relogin";
				}else{
					return re.getRespMsg();
				}
			}
		}
		@Override
		protected void onProgressUpdate(String... values) {
			loading2.setVisibility(View.VISIBLE);
		}
        @Override
		protected void onPostExecute(String result) {
			// Hidden first so it disappears on every outcome.
			loading2.setVisibility(View.INVISIBLE);
			if(result.equals("intent")){
				View view = getWindow().peekDecorView();
				if (view != null) {
				    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				MsgUtil.sendToast(NameVerifyActivity.this, "right", "实名认证成功");
				FirstActivity.user.setName(name);
				FirstActivity.user.setIdentitySt("1");
				// Stores a masked copy of the ID: the first six characters, a fixed mask and the
				// last four; e.g. "123456789012345" becomes "123456 **** **** 2345". Only the
				// in-memory user changes here.
				FirstActivity.user.setIdentityNo(code.substring(0, 6)+" **** **** "+code.substring(code.length()-4));
				finish();
			}else{
				if(result.equals("relogin")){
					MainActivity.instance.relogin(NameVerifyActivity.this, errormsg);
				}else{
					MsgUtil.sendToast(NameVerifyActivity.this, "error", result);
				}
			}
		}
    }
	@Override
	public void finish() {
		// Applies to every finish() call, including the one after success, so a flow started with
		// the lock extra continues to the lock screen with a skip button.
		if("lock".equals(lock)){
			Intent intent = new Intent(this, Lock9ViewActivity.class);
			intent.putExtra("buttonname", "跳  过");
			startActivity(intent);
		}
		super.finish();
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
