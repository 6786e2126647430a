/*
 * Logs a user in with a phone number and an SMS code. The resend link runs ReSendTask, which asks
 * the server for a code, stores the returned token in smsToken and counts down on the link. The
 * login button runs ButtonTask only once that token exists. ButtonTask registers the device first
 * if FirstActivity.devId is empty, then logs in, fetches the user and saves both to
 * SharedPreferences and to FirstActivity statics. A masked number shown in the phone field is
 * replaced by the real one kept in the field's tag before any request, and server replies lead to
 * a register prompt, a relogin or a toast.
 */
package com.selnovex.celue.user;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.model.User;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MsgUtil;
import com.selnovex.celue.util.NetworkUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class Login2Fragment extends Fragment {

	/**
	 * Holds the SMS verification code despite its name; its text is sent as valCode.
	 */
	EditText et_password;
	/**
	 * Shows the number as formatted by FormatUtil.formatMobile, while the view's tag keeps the
	 * unformatted number.
	 */
	EditText et_usertel;
	private Button btn_login;
	private TextView resend,tv_mmdl,tv_wenti;
	/**
	 * Only one resend task is kept; resendsms cancels a running one before starting the next.
	 */
	ReSendTask reSendTask;

	/**
	 * Underline under the resend link, recoloured together with the link in every state.
	 */
	View line;


	/**
	 * Token from the last successful SMS request, written on ReSendTask's background thread and
	 * sent with the login; login is refused while it is null or empty.
	 */
	public String smsToken;

	/**
	 * Prevents parallel logins: a new task starts only when none exists or the previous one has
	 * FINISHED.
	 */
	ButtonTask buttonTask;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login2, container, false);
		// Views must be bound before initData, because initData sets listeners and text on them.
		findViewById(v);


		initData();
		return v;
	}

	private void findViewById(View v) {
		btn_login = (Button) v.findViewById(R.id.btn_login);
		resend = (TextView) v.findViewById(R.id.resend);
		tv_mmdl=(TextView)v.findViewById(R.id.tv_mmdl);
		tv_wenti=(TextView)v.findViewById(R.id.tv_wenti);
		et_usertel = (EditText) v.findViewById(R.id.et_usertel);
		et_password = (EditText) v.findViewById(R.id.et_password);
		line = v.findViewById(R.id.line);
	}


	private void initData() {

		// Prefills from FirstActivity.mobile; the tag keeps the raw number so the tasks can send
		// it when the shown text is masked with '*'.
		et_usertel.setText(FormatUtil.formatMobile(FirstActivity.mobile));
		et_usertel.setTag(FirstActivity.mobile);

		resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String usertel=et_usertel.getText().toString();
				// Only length is checked: empty text or fewer than 11 characters is rejected, and
				// anything longer passes.
				if (usertel.length() == 0) {
					MsgUtil.sendToast(getActivity(), "error", "请输入您的手机号码");
				} else if(usertel.length() < 11){
					MsgUtil.sendToast(getActivity(), "error", "请输入正确的手机号码");
				} else{
					resendsms();
				}
			}
		});

		tv_mmdl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps this page for LoginFragment in the same container without a back stack
				// entry, so the back key does not return here.
				LoginFragment loginFragment=new LoginFragment();
				FragmentManager fm = getActivity().getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.fragment_place, loginFragment);
				transaction.commit();
			}
		});
		tv_wenti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),FindPwdActivity.class);
				startActivity(intent);
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String usertel=et_usertel.getText().toString();
				String password=et_password.getText().toString();
				if (usertel.length() == 0) {
					MsgUtil.sendToast(getActivity(), "error", "请输入您的手机号码");
					return;
				} else if(usertel.length() < 11){
					MsgUtil.sendToast(getActivity(), "error", "请输入正确的手机号码");
					return;
				} else if(password.length() == 0){
					MsgUtil.sendToast(getActivity(), "error", "请输入验证码");
					return;
				}

				// Even with a code typed in, a login is refused until ReSendTask has delivered a
				// token.
				if(smsToken == null || "".equals(smsToken)){
					MsgUtil.sendToast(getActivity(), "error", "请先获取验证码");
					return;
				}
				// A second tap while a login is still running does nothing.
				if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
					buttonTask = new ButtonTask();
					buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}

			}
		});

		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Enables the login button once both fields contain text.
				if(!et_usertel.getText().toString().equals("") && !et_password.getText().toString().equals("")){
					btn_login.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});

	}

	/**
	 * Phone, tag and code are read when the task is constructed on the UI thread, so later edits
	 * do not affect a running login. doInBackground returns "intent" on success, "MEM.001" for
	 * that user response code, and otherwise the server message; onPostExecute turns these into
	 * navigation, a dialog or a toast.
	 */
	private class ButtonTask extends AsyncTask<String, Integer, String> {

		String mobile = et_usertel.getText().toString();
		String tag = (String)et_usertel.getTag();
		String valCode=et_password.getText().toString();
		/** Kept for the background work, which goes on when the screen is left or recreated. */
		Context context = getActivity().getApplicationContext();

		@Override
		protected String doInBackground(String... params) {
			// Text containing '*' is the masked display form, so the real number is taken from the
			// tag; with no tag the shown text is sent as it is.
			if(mobile.contains("*") && tag != null){
				mobile = tag;
			}
			//------------获取用户 phoneId------------
			try {
				// Device registration runs only while FirstActivity.devId is empty or null; a
				// SecurityException anywhere in this block is logged and the login below still
				// runs.
				if("".equals(FirstActivity.devId) ||  FirstActivity.devId == null){
			SharedPreferences userinfo = context.getSharedPreferences(
					"login", Context.MODE_PRIVATE);
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			FirstActivity.devVer = android.os.Build.MODEL; // 手机型号
			FirstActivity.systemVer = android.os.Build.VERSION.RELEASE; // 系统版本号

			try {
				// getDeviceId needs the phone-state permission, and if it throws, imei keeps its
				// earlier value. An id that is null, or empty once every '0' is removed, is
				// replaced by the ANDROID_ID setting.
				FirstActivity.imei = telephonyManager.getDeviceId(); // 手机唯一标识码
				if (FirstActivity.imei == null
						|| (FirstActivity.imei.replace("0", "").equals(""))) {
					FirstActivity.imei = android.provider.Settings.System.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);

				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}

			// Guarantees a non-empty imei, so the registration check below always passes.
			if (FirstActivity.imei == null || FirstActivity.imei.equals("")) {
				FirstActivity.imei = "000000000000000";
			}

			// 获得手机的mac地址
			if ("".equals(FirstActivity.mac)) {
				// The MAC is read through NetworkUtil.getMac only on API level 23 (M); every other
				// level uses the WifiInfo route.
				if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
					FirstActivity.mac = NetworkUtil.getMac();
				} else {
					FirstActivity.mac = NetworkUtil
							.getLocalMacAddressFromWifiInfo(context);
				}
			}

			if (!"".equals(FirstActivity.imei)) {
				JsonReData re = UserJson.getDevId(FirstActivity.devVer,
						FirstActivity.systemVer, FirstActivity.imei,FirstActivity.mac);
				// On success the new devId becomes a push alias and all device fields go to the
				// "login" preferences. On failure devId stays empty, so the next login tries
				// again.
				if (re.isSuss()) { // 获取 phoneId 成功
					FirstActivity.devId=(String)re.getDefaultValue();
					try{
						// Alias failures are logged and do not stop the device data from being
						// saved.
						PushAgent.getInstance(context).addAlias(FirstActivity.devId, "devId", new UTrack.ICallBack() {
							@Override
							public void onMessage(boolean b, String s) {
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					}

					SharedPreferences.Editor editor = userinfo.edit();
					editor.putString("devId", FirstActivity.devId);
					editor.putString("devVer", FirstActivity.devVer);
					editor.putString("systemVer", FirstActivity.systemVer);
					editor.putString("imei", FirstActivity.imei);
					editor.putString("mac", FirstActivity.mac);
					editor.commit();

				}
			}
		}}catch (SecurityException e) {
				e.printStackTrace();
			}
			//------------用户登录--------------------
			JsonReData re = UserJson.loginsms(mobile,valCode,smsToken);
			// Login state and safToken are persisted and set on FirstActivity before the user
			// fetch, so userstate is already true even if getUser then fails.
			if(re.isSuss()){
				//成功登陆后，保存用户信息
				SharedPreferences sharedPreferences =
						context.getSharedPreferences("login", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("userstate", true);
				editor.putString("mobile", mobile);
				editor.putString("token", re.getData("safToken"));
				editor.commit();
				FirstActivity.userstate = true;
				FirstActivity.mobile = mobile;
				FirstActivity.token = re.getData("safToken");
				JsonReData user = UserJson.getUser();
				if(user.isSuss()){
					// The profile is also copied field by field into the separate "user"
					// preferences file.
					FirstActivity.user = (User)user.getDefaultValue();
					//保存用户信息
					SharedPreferences userinfo = context.getSharedPreferences(
							"user", Context.MODE_PRIVATE);
					SharedPreferences.Editor usereditor = userinfo.edit();
					usereditor.putString("mobile",FirstActivity.user.getMobile());
					usereditor.putString("name", FirstActivity.user.getName());
					usereditor.putString("shortMemCode", FirstActivity.user.getShortMemCode());
					usereditor.putString("identityNo", FirstActivity.user.getIdentityNo());
					usereditor.putString("nickName", FirstActivity.user.getNickName());
					usereditor.putString("headUrl", FirstActivity.user.getHeadUrl());
					usereditor.putString("identitySt", FirstActivity.user.getIdentitySt());
					usereditor.putString("bankcardSt", FirstActivity.user.getBankcardSt());
					usereditor.putString("payPwdSt", FirstActivity.user.getPayPwdSt());
					usereditor.putString("memberType", FirstActivity.user.getMemberType());
					usereditor.putString("newFlag", FirstActivity.user.getNewFlag());
					usereditor.putString("status", FirstActivity.user.getStatus());
					usereditor.putString("regTime", FirstActivity.user.getRegTime());

					usereditor.commit();
					MainJson.syncLog("3");
					return "intent";
				}else if("MEM.001".equals( user.getRespCode()) ){
					return "MEM.001";
				}else{
					return user.getRespMsg();
				}
			}else{
				return re.getRespMsg();
			}
		}


		@Override
		protected void onPostExecute(String result) {
			// A screen already left or recreated shows nothing.
			if(getActivity()==null) return;
			// On success the code hides the keyboard and loads this number's lock settings from
			// the "lock"+mobile preferences. It opens Lock9ViewActivity if no pattern is stored,
			// refreshes two MainActivity pages and closes the host activity.
			if("intent".equals(result)){
				//关闭软键盘
				View v = getActivity().getWindow().peekDecorView();

				if (v != null){
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				SharedPreferences login = getActivity().getSharedPreferences(
						"lock"+FirstActivity.mobile, Context.MODE_PRIVATE);

				FirstActivity.lockon = login.getBoolean("lockon", false);
				// lastuse is loaded only while it is still 0, so a value already in memory wins
				// over the stored one.
				if(FirstActivity.lastuse == 0L){
					FirstActivity.lastuse = login.getLong("lastuse", 0L);
				}
				FirstActivity.locknum = login.getString("locknum", "");
				FirstActivity.errortime = login.getLong("errortime", 0L);

				if("".equals(FirstActivity.locknum)){
					// The extra sets the label of the lock screen's button.
					Intent intent2 = new Intent(getActivity(), Lock9ViewActivity.class);
					intent2.putExtra("buttonname", "跳  过");
					startActivity(intent2);
				}
				// Depends on MainActivity.instance and both its fragments existing when a login
				// succeeds.
				MainActivity.instance.optionalFragment.refresh();
				MainActivity.instance.transactionFragment.refresh("");
				getActivity().finish();

			}else if("MEM.001".equals( result) ){ //未注册
				// Accepting the dialog calls LoginActivity.addTransition to flip to the register
				// page, so the host must be a LoginActivity.
				final MessageDialog dialog = new MessageDialog(getActivity());
				dialog.setMessage("该手机号未注册,是否立即注册?");
				dialog.setPositiveButton("立即注册", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((LoginActivity) Login2Fragment.this.getActivity()).addTransition();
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
			} else {
				// Any other result is a server message shown as a toast.
				MsgUtil.sendToast(getActivity(), "error", result);
			}

		}

	}

	/**
	 * Requests an SMS code and drives the countdown on the resend link. Returns "" after a
	 * completed countdown, "login" or "MEM.001" for those response codes with the message kept in
	 * errormsg, and otherwise the server message.
	 */
	class ReSendTask extends AsyncTask<Integer, Integer, String> {
		String mobile = et_usertel.getText().toString();
		String tag = (String)et_usertel.getTag();
		String errormsg;
		@Override
		protected String doInBackground(Integer... params) {
			if(mobile.contains("*") && tag != null){
				mobile = tag;
			}

			JsonReData re = UserJson.sendSMS(mobile,"4","");
			// A task cancelled by a newer request leaves smsToken to that request.
			if(isCancelled()) return "";
			if(re.isSuss()){
				smsToken = re.getDefaultValue().toString();
				publishProgress(-1); // 获取短信验证码成功且有效，才进入等待倒计时
				// Counts 60 down to 1 with one-second sleeps, so the task stays RUNNING for about
				// a minute. cancel(true) interrupts the sleep and ends the loop.
				for (int n = 60; n > 0; n--) {
					publishProgress(n);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// The break ends the loop early; a cancelled task never reaches
						// onPostExecute, because AsyncTask calls onCancelled instead.
						break;
					}
				}
				return "";
			}else{
				if("0008".equals(re.getRespCode())){
					errormsg=re.getRespMsg();
					return "login";
				}else if("MEM.001".equals( re.getRespCode()) ){
					errormsg=re.getRespMsg();
					return "MEM.001";
				}
				return re.getRespMsg();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... num) {
			if (num[0] == -1) return; // 获取短信验证码成功且有效，才进入等待倒计时
			// The first tick (60) disables the link, and later ticks only repaint it; for example,
			// tick 42 shows "42s重新获取".
			if (num[0] == 60) {
				resend.setEnabled(false);
			}
			resend.setTextColor(Color.parseColor("#999999")); // 变为灰色
			line.setBackgroundColor(Color.parseColor("#999999"));
			resend.setText(num[0] + "s重新获取");
		}
		@Override
		protected void onPostExecute(String result) {
			// Response code "0008" hands the saved message to MainActivity.instance.relogin.
			if ("login".equals(result)) {
				MainActivity.instance.relogin(getActivity(),errormsg);
			}else if("MEM.001".equals( result) ){ //未注册
				final MessageDialog dialog = new MessageDialog(getActivity());
				dialog.setMessage("该手机号未注册,是否立即注册?");
				dialog.setPositiveButton("立即注册", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((LoginActivity) Login2Fragment.this.getActivity()).addTransition();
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
			}else {
				// An empty result is the normal end of a countdown and shows no toast; both that
				// case and errors restore the link's clickable label and colour.
				if (result != null && !result.equals("")) {
					MsgUtil.sendToast(getActivity(), "error", result);
				}
				resend.setEnabled(true);
				resend.setText("重新获取");
				resend.setTextColor(Color.parseColor("#7091ae"));
				line.setBackgroundColor(Color.parseColor("#7091ae"));
			}
		}

	}

	/**
	 * cancel(true) interrupts the old countdown's sleep, and the new task's token then replaces
	 * smsToken.
	 */
	public void resendsms() {
		if (reSendTask != null&&reSendTask.getStatus()!=AsyncTask.Status.FINISHED) {
			reSendTask.cancel(true);
		}
		reSendTask = new ReSendTask();
		reSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
	}
}
