/*
 * Shows the user's points and red-envelope amount. Each onResume starts GetDataTask, which fetches
 * the welfare data in the background, stores the map in welfareMap and returns a marker.
 * onPostExecute then fills the two labels, sends the user to re-login on code "0008", or shows the
 * error as a toast.
 */
package com.selnovex.celue.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class MyWelfareActivity extends Activity {
	ActionBar actionBar;
	private RelativeLayout relativeLayout4,relativeLayout5;
	private TextView textView3,textView5;
	private ImageView imageView2,imageView10;
	Map<String,String> welfareMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywelfare);
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("我的福利");
		findview();
	}
	
	private void findview(){
		relativeLayout4 = (RelativeLayout)findViewById(R.id.relativeLayout4);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		textView3 = (TextView)findViewById(R.id.textView3);
		relativeLayout5 = (RelativeLayout)findViewById(R.id.relativeLayout5);
		imageView10 = (ImageView)findViewById(R.id.imageView10);
		textView5 = (TextView)findViewById(R.id.textView5);
	}
	
	private void initData(){
		// Reads the welfareMap written by the task; it is called only after a successful fetch and
		// appends the units to the raw values.
		textView3.setText(welfareMap.get("point")+"分");
		textView5.setText(welfareMap.get("redEnvelopes")+"元");
	}
	
	@Override
    public void onResume() {
		// A new fetch runs on every resume, so returning to the screen shows current values.
		GetDataTask task = new GetDataTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override  
    public void onPause() {  
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private class GetDataTask extends AsyncTask<String, String, String> {
		String errormsg;
    	@Override
		protected String doInBackground(String... str) {
			JsonReData re = MainJson.getWelfare();
	    	if(re.isSuss()){
	    		welfareMap = re.getDatas();
	    		return "intent";
	    	}else{
	    		// "0008" gets its own marker so onPostExecute can pass the server message to
	    		// MainActivity's relogin flow instead of showing a toast.
	    		if("0008".equals(re.getRespCode())){
	    			errormsg = re.getRespMsg();
	    			return "login";
	    		}else{
	    			return re.getRespMsg();
	    		}
	    	}
		}
    	@Override
		protected void onPostExecute(String result) {
    		// The relogin case returns early so no toast follows.
    		if("login".equals(result)){
    			MainActivity.instance.relogin(MyWelfareActivity.this, errormsg);
    			return;
    		}
    		if("intent".equals(result)){
    			initData();
    		}else{
    			MsgUtil.sendToast(MyWelfareActivity.this, "error", result);
    		}
		}
	}
}
