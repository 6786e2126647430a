/*
 * Lets a user sign in with a mobile number and password, and links to code login, password
 * recovery and registration. The login button starts one ButtonTask at a time. The task snapshots
 * the fields, validates them and registers the device once if no device id is known. It then logs
 * in and fetches the profile, all off the main thread. Results come back as a marker string:
 * "intent" for success, a response code for two handled failures, or a message otherwise. Session
 * and profile state are written both to SharedPreferences and to static fields of FirstActivity.
 */
package com.selnovex.celue.user;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.model.User;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MsgUtil;
import com.selnovex.celue.util.NetworkUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class LoginFragment extends Fragment {
	private EditText username,pwd;
	private Button btn_login;
	private ImageView sea,close;
	private TextView findpwd,tv_yzmdl;
	/**
	 * Tracks whether the eye icon last switched the password to plain text.
	 */
	private boolean show=false;
	private RelativeLayout relativeLayout1;
	/**
	 * Last login task started, kept so that a tap during a running login can be ignored.
	 */
	ButtonTask buttonTask;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		findViewById(view);
		initData();
        return view;
    }
	
	private void findViewById(View view){
		 username = (EditText)view.findViewById(R.id.et_usertel);
		 pwd = (EditText)view.findViewById(R.id.et_password);
		 sea = (ImageView)view.findViewById(R.id.sea);
		 close = (ImageView)view.findViewById(R.id.close);
		 btn_login = (Button)view.findViewById(R.id.btn_login);
		 // Looked up in the host activity's layout, not in this fragment's view.
		 relativeLayout1 = (RelativeLayout)getActivity().findViewById(R.id.relativeLayout1);
		 findpwd = (TextView)view.findViewById(R.id.tv_wenti);
		 tv_yzmdl = (TextView)view.findViewById(R.id.tv_yzmdl);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initData(){
		 // The visible field gets the formatted number while the tag keeps the raw
		 // FirstActivity.mobile, which ButtonTask uses instead when the text contains asterisks.
		 username.setText(FormatUtil.formatMobile(FirstActivity.mobile)); //手机号
		 username.setTag(FirstActivity.mobile); //手机号
		 close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing also wipes the remembered number in memory and in the "login"
				// preferences, so it is not prefilled next time.
				username.setText("");
				FirstActivity.mobile = "";
				SharedPreferences sharedPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
	            Editor editor = sharedPrefs.edit();
	            editor.putString("mobile", "");
	            editor.commit();
			}
		});
		 sea.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(show){
					show=false;
					sea.setImageResource(R.drawable.login_see);
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else{
					show=true;
					sea.setImageResource(R.drawable.login_unsee);
					pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				// Swapping the transformation method resets the caret, so it is put back at the
				// end of the text.
				pwd.setSelection(pwd.getText().length());
			}
		 });
		 pwd.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					// Only enables the button and never disables it, so a field emptied later is
					// caught by the length checks in ButtonTask.
					if(!username.getText().toString().equals("")&&!pwd.getText().toString().equals("")){
			    		btn_login.setEnabled(true);
			    	}
				}
			    
			});
		 username.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					// Same rule as the password watcher, so an edit in either field can enable the
					// button.
					if(!username.getText().toString().equals("")&&!pwd.getText().toString().equals("")){
			    		btn_login.setEnabled(true);
			    	}
				}
			    
			});
		 btn_login.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new task starts only if none exists or the previous one has finished, so taps
				// during a running login are dropped; the pool executor lets it run beside other
				// AsyncTasks.
				if(buttonTask==null||buttonTask.getStatus()==Status.FINISHED){
           		 buttonTask=new ButtonTask();
                 buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			}
			    
			});
		 tv_yzmdl.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Login2Fragment fragment2 = new Login2Fragment();
					FragmentManager fm = getActivity().getFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					// Swaps this fragment for the code-login fragment in the same container; no
					// back-stack entry is added, so Back does not return here.
					transaction.replace(R.id.fragment_place, fragment2);
					transaction.commit();
				}
				    
				});
		 findpwd.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), FindPwdActivity.class);
					getActivity().startActivity(intent);
				}
				    
				});
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	/**
	 * The field initializers run when the task is built in the click handler on the main thread,
	 * so the input is a snapshot from tap time and later edits do not affect a running login.
	 */
	private class ButtonTask extends AsyncTask<String, Integer, String> {
    	String errormsg;
    	String mobile = username.getText().toString();
    	String tag = (String)username.getTag();
    	String password = pwd.getText().toString();
    	/** Kept for the background work, which goes on when the screen is left or recreated. */
    	Context context = getActivity().getApplicationContext();
		@Override
		protected String doInBackground(String... arg0) {
			// the field shows a masked number; the full one is kept in the tag
			if(mobile.contains("*")&&tag!=null){
				mobile = tag;
			}
			// Checks run in order and the first failure's message is returned and shown as a
			// toast; for example, a 10-digit number stops here before the password is looked at.
			if(mobile.length()<11){
				return "请输入正确的手机号码";
			}
			if(password.length()<8){
				return "请输入8-20位任意字符";
			}
			for (char c : password.toCharArray()) {
				// Allows only printable ASCII from space (32) to tilde (126); a tab, newline or
				// non-Latin character rejects the password.
				if(c<32||c>126){
					return "密码格式错误";
				}
			}
			try{
				// Device registration runs only while no device id is known; once one is stored,
				// later logins skip it.
				if("".equals(FirstActivity.devId)||FirstActivity.devId==null){
					SharedPreferences sharedPrefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					FirstActivity.devVer = Build.MODEL;   //Build.MODEL 返回手机的型号
					FirstActivity.systemVer = Build.VERSION.RELEASE;    // 设备版本
					try{
						FirstActivity.imei = tm.getDeviceId(); 
						// replace("0","") turns an id made only of zeros, e.g. "000", into "", so
						// such an id is treated like a missing one and the Android id is used
						// instead.
						if (FirstActivity.imei == null||FirstActivity.imei.replace("0","").equals("")) {
						     FirstActivity.imei = Settings.System.getString(context.getContentResolver(),
						     Settings.Secure.ANDROID_ID);
						}
					}catch(SecurityException e){
						e.printStackTrace();
					}
					if (FirstActivity.imei == null||FirstActivity.imei.equals("")) {
					     FirstActivity.imei = "000000000000000";   
					}
					// Only an empty mac triggers a lookup, and the source depends on whether the
					// SDK level is exactly M.
					if("".equals(FirstActivity.mac)){
						if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
							FirstActivity.mac = NetworkUtil.getMac();
				        }else{
				        	FirstActivity.mac = NetworkUtil.getLocalMacAddressFromWifiInfo(context);
				        }
					}
					if(!"".equals(FirstActivity.imei)){
						// Sends the device details to the server; on success the response's
						// default value becomes the device id.
						JsonReData re = UserJson.getDevId(FirstActivity.devVer, FirstActivity.systemVer, FirstActivity.imei, FirstActivity.mac);
						if(re.isSuss()){
							FirstActivity.devId = (String)re.getDefaultValue();
							try{
								PushAgent mPushAgent = PushAgent.getInstance(context);
								// Binds the push alias to the device id; the callback ignores its
								// result and any exception is swallowed, so login still goes on.
								mPushAgent.addAlias(FirstActivity.devId, "devId", new UTrack.ICallBack(){
				                   		@Override
				                   		public void onMessage(boolean isSuccess, String message) {
				                   		}
								});
							}catch(Exception e){
								e.printStackTrace();
							}
							// Saved only after a successful registration so the values survive a
							// restart.
							Editor editor = sharedPrefs.edit();
				            editor.putString("devId", FirstActivity.devId);
				            editor.putString("devVer", FirstActivity.devVer);
				            editor.putString("systemVer", FirstActivity.systemVer);
				            editor.putString("imei", FirstActivity.imei);
				            editor.putString("mac", FirstActivity.mac);
				            editor.commit();
						}
					}
				}
			}catch(SecurityException e){
				e.printStackTrace();
			}
			// Login proceeds even if device registration failed or was skipped.
			JsonReData re = UserJson.login(mobile, password);
			if(re.isSuss()){
				//保存输入数据到缓存
			        SharedPreferences sharedPrefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		            // Stores the resolved mobile (taken from the tag when the text was masked), so
		            // the saved number is the full one; the response's default value is the
		            // session token.
		            Editor editor = sharedPrefs.edit();
		            editor.putBoolean("userstate", true);
		            editor.putString("mobile", mobile);
		            editor.putString("token", (String)re.getDefaultValue());
		            editor.commit();
		            
		            // The same values are mirrored into FirstActivity's static fields for other
		            // screens.
		            FirstActivity.userstate = true;
		            FirstActivity.mobile = mobile;
		            FirstActivity.token = (String)re.getDefaultValue();
		            
		            // Fetched only after login succeeded and the token is saved; if this call
		            // fails its message is returned, but the login state written above stays.
		            re = UserJson.getUser();
		            if(re.isSuss()){
		            	FirstActivity.user = (User)re.getDefaultValue();
		            	//保存输入数据到缓存
				        SharedPreferences sharedPrefs1 = context.getSharedPreferences("user", Context.MODE_PRIVATE);
			            Editor editor1 = sharedPrefs1.edit();
			            editor1.putString("mobile", FirstActivity.user.getMobile());
			            editor1.putString("name", FirstActivity.user.getName());
			            editor1.putString("shortMemCode", FirstActivity.user.getShortMemCode());
			            editor1.putString("identityNo", FirstActivity.user.getIdentityNo());
			            editor1.putString("nickName", FirstActivity.user.getNickName());
			            editor1.putString("headUrl", FirstActivity.user.getHeadUrl());
			            editor1.putString("identitySt", FirstActivity.user.getIdentitySt());
			            editor1.putString("bankcardSt", FirstActivity.user.getBankcardSt());
			            editor1.putString("payPwdSt", FirstActivity.user.getPayPwdSt());
			            editor1.putString("memberType", FirstActivity.user.getMemberType());
			            editor1.putString("newFlag", FirstActivity.user.getNewFlag());
			            editor1.putString("status", FirstActivity.user.getStatus());
			            editor1.putString("regTime", FirstActivity.user.getRegTime());
			            editor1.commit();
		            	// Success marker checked in onPostExecute.
		            	return "intent";
		            }else{
		            	return re.getRespMsg();
		            }
			}else{
				// For these two codes the server message is kept in errormsg and the code itself
				// is returned, so onPostExecute can open a dialog instead of a toast.
				if("MEM.005".equals(re.getRespCode())){
					errormsg = re.getRespMsg();
					return "MEM.005";
				}else{
					if("MEM.001".equals(re.getRespCode())){
						errormsg = re.getRespMsg();
						return "MEM.001";
					}
					return re.getRespMsg();
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// "intent" is the success marker. Any result that is not a marker is shown as an error
			// toast. A screen already left or recreated shows nothing.
			if(getActivity()==null) return;
			if("intent".equals(result)){
				// Hides the soft keyboard before leaving; peekDecorView returns null if the window
				// has no view yet.
				View view = getActivity().getWindow().peekDecorView();
				if (view != null) {
				    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// Lock settings live in a separate preferences file for each account, named "lock"
				// plus the mobile number, so each number keeps its own gesture lock state.
				SharedPreferences sharedPrefs = getActivity().getSharedPreferences("lock"+FirstActivity.mobile, Context.MODE_PRIVATE);
				FirstActivity.lockon = sharedPrefs.getBoolean("lockon", false);
				// lastuse is loaded only if nothing in memory has set it yet; the other lock
				// fields are always reloaded.
				if(FirstActivity.lastuse==0l){
					FirstActivity.lastuse =  sharedPrefs.getLong("lastuse",0l);
				}
				FirstActivity.locknum = sharedPrefs.getString("locknum", "");
				FirstActivity.errortime = sharedPrefs.getLong("errortime", 0l);
				// An empty stored pattern sends the user to set one, with the button labelled as a
				// skip option.
				if("".equals(FirstActivity.locknum)){
					Intent intent = new Intent(getActivity(), Lock9ViewActivity.class);
					intent.putExtra("buttonname", "跳  过");
					startActivity(intent);
				}
				// Refreshes the main screen's fragments so they show the signed-in state, then
				// closes the host activity.
				MainActivity.instance.optionalFragment.refresh();
				MainActivity.instance.transactionFragment.refresh("");
				getActivity().finish();
	        }else{
	        	if("MEM.001".equals(result)){
	        		// Unregistered number: the dialog uses a fixed prompt rather than errormsg,
	        		// and its confirm button hands the typed text to LoginActivity and switches it
	        		// to registration.
	        		final MessageDialog dialog = new MessageDialog(getActivity());
					dialog.setMessage("该手机号未注册,是否立即注册?");
					dialog.setPositiveButton("立即注册", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((LoginActivity)getActivity()).setPhone(username.getText().toString());
							((LoginActivity)getActivity()).addTransition();
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
	        	}else{
	        		// Uses the server message kept in errormsg, with a button that leads to
	        		// password recovery.
	        		if("MEM.005".equals(result)){
		        		final MessageDialog dialog = new MessageDialog(getActivity());
						dialog.setMessage(errormsg);
						dialog.setPositiveButton("找回密码", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), FindPwdActivity.class);
								getActivity().startActivity(intent);
								dialog.dismiss();
							}
						});
						dialog.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
		        	}else{
		        		// Any other result is a message from validation or from the server.
		        		MsgUtil.sendToast(getActivity(), "error", result);
		        	}
	        	}
	        }
		}
    }
}
