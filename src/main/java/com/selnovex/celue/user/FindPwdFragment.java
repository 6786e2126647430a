/*
 * Builds one page of the password-recovery flow, choosing its layout and the action of its single
 * button from the "flag" argument. Each click reads the phone number from the activity's findphone
 * field and starts one AsyncTask for the step. Phone check leads to resendsms, SMS-code check
 * leads to the identity page or the password page, identity check leads to the password page, and
 * the password reset finishes the activity. Every task returns a string: "login" sends the user to
 * relogin, "intent" or "intent3" moves the flow on, and any other value is shown as an error
 * toast.
 */
package com.selnovex.celue.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.util.MsgUtil;

public class FindPwdFragment extends Fragment {

	/**
	 * Step number 1 to 4; it picks both the inflated layout and the task that the button starts.
	 */
	private int flag;
	private EditText resetpwd1, resetpwd2, validation, identityEdit;
	private Button button;
	MobileTask mobileTask;
	ButtonTask buttonTask;
	IdentityNoTask identityNoTask;
	FinishTask finishTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		// The flag must be 1 to 4; any other value leaves view null, and the lookups below would
		// then fail.
		flag = getArguments().getInt("flag");

		switch (flag) {
		case 1:
			view = inflater.inflate(R.layout.fragment_findpwd1, container,
					false);
			break;
		case 2:
			view = inflater.inflate(R.layout.fragment_findpwd2, container,
					false);
			TextView tx = (TextView) view.findViewById(R.id.resend);
			tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FindPwdActivity.instance.resendsms();
				}
			});
			break;
		case 3:
			view = inflater.inflate(R.layout.fragment_findpwd3, container,
					false);
			break;
		case 4:
			view = inflater.inflate(R.layout.fragment_findpwd4, container,
					false);
			break;
		default:
			break;
		}

		// Each layout holds only some of these ids, so the other fields stay null; every layout
		// needs btn_login, because initData uses it on every step.
		findViewById(view);
		initData();
		return view;
	}

	private void findViewById(View view) {
		button = (Button) view.findViewById(R.id.btn_login);
		validation = (EditText) view.findViewById(R.id.findvalidation);
		resetpwd1 = (EditText) view.findViewById(R.id.resetpwd1);
		resetpwd2 = (EditText) view.findViewById(R.id.resetpwd2);
		identityEdit = (EditText) view.findViewById(R.id.findcardid);
	}

	private void initData() {

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on every click from the activity, so all four steps use the number typed on
				// the first page.
				String mobile = ((EditText) getActivity().findViewById(
						R.id.findphone)).getText().toString();
				switch (flag) {
				case 1:
					// A new task starts only when none has run or the last one has finished, so
					// repeated taps while a request is pending do nothing.
					if (mobileTask == null
							|| mobileTask.getStatus() == AsyncTask.Status.FINISHED) {
						mobileTask = new MobileTask();
						mobileTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { mobile });
					}
					break;
				case 2:
					if (buttonTask == null
							|| buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
						buttonTask = new ButtonTask();
						buttonTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { mobile });
					}
					break;
				case 3:
					if (identityNoTask == null
							|| identityNoTask.getStatus() == AsyncTask.Status.FINISHED) {
						identityNoTask = new IdentityNoTask();
						identityNoTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { mobile });
					}
					break;
				case 4:
					if (finishTask == null
							|| finishTask.getStatus() == AsyncTask.Status.FINISHED) {
						finishTask = new FinishTask();
						finishTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { mobile });
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Checks the phone number locally, then asks the server whether it exists; only a positive
	 * answer triggers the SMS send.
	 */
	private class MobileTask extends AsyncTask<String, String, String> {
		String errormsg;

		@Override
		protected String doInBackground(String... params) {

			String mobile = params[0];
			if (mobile.equals("")) {
				return "请输入手机号码";
			} else if (mobile.length() < 11) {
				return "请输入正确的手机号码";
			}

			JsonReData reData = UserJson.checkMobile(mobile);
			if (reData.isSuss()) {
				// A default value of "0" ends with an error toast; any other value returns
				// "intent" and the SMS is sent.
				if ("0".equals(reData.getDefaultValue().toString())) {
					return "该手机号码未注册";
				} else {
					return "intent";
				}
			} else {
				if ("0008".equals(reData.getRespCode())) {
					errormsg = reData.getRespMsg();
					return "login";
				} else {
					return reData.getRespMsg();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(getActivity(), errormsg);
				return;
			}
			if ("intent".equals(result)) {
				FindPwdActivity.instance.resendsms();
			} else {
				MsgUtil.sendToast(FindPwdActivity.instance, "error", result);
			}
		}
	}

	private class ButtonTask extends AsyncTask<String, String, String> {
		String errormsg;
		/**
		 * Field initializers run when the task is built on the UI thread, capturing the code as
		 * typed at the moment of the click.
		 */
		String valCode = validation.getText().toString();

		@Override
		protected String doInBackground(String... params) {

			String mobile = params[0];
			if (valCode.equals("")) {
				return "请输入短信验证码";
			}

			JsonReData reData = UserJson.validationSMS(mobile, valCode,
					FindPwdActivity.instance.smsToken);
			if (reData.isSuss()) {
				FindPwdActivity.instance.smsCertCode = reData.getData("certCode");
				// identFlag "0" skips the identity page and jumps to page index 3; any other value
				// goes to the identity page at index 2.
				if ("0".equals(reData.getData("identFlag"))) {
					return "intent3";
				} else {
					return "intent";
				}
			} else {
				if ("0008".equals(reData.getRespCode())) {
					errormsg = reData.getRespMsg();
					return "login";
				} else {
					return reData.getRespMsg();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(getActivity(), errormsg);
				return;
			}
			if ("intent".equals(result)) {
				FindPwdActivity.instance.mViewPager.setCurrentItem(2);
			} else if ("intent3".equals(result)) {
				FindPwdActivity.instance.mViewPager.setCurrentItem(3);
			} else {
				MsgUtil.sendToast(FindPwdActivity.instance, "error", result);
			}
		}
	}
	private class IdentityNoTask extends AsyncTask<String, String, String> {
		String errormsg;
		/**
		 * Captured at click time, like valCode in ButtonTask.
		 */
		String identityNo = identityEdit.getText().toString();

		@Override
		protected String doInBackground(String... params) {

			String mobile = params[0];
			if (identityNo.equals("")) {
				return "请输入身份证号后6位";
			}

			JsonReData reData = UserJson.checkIdentityNo(identityNo,mobile);
			if (reData.isSuss()) {
				// Kept on the activity for the final reset request.
				FindPwdActivity.instance.identityCertCode = (String) reData.getDefaultValue();
				return "intent";
			} else {
				if ("0008".equals(reData.getRespCode())) {
					errormsg = reData.getRespMsg();
					return "login";
				} else {
					return reData.getRespMsg();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(getActivity(), errormsg);
				return;
			}
			if ("intent".equals(result)) {
				FindPwdActivity.instance.mViewPager.setCurrentItem(3);
			} else {
				MsgUtil.sendToast(FindPwdActivity.instance, "error", result);
			}
		}
	}
	private class FinishTask extends AsyncTask<String, String, String> {
		String errormsg;
		/**
		 * Both entries are captured when the task is built; checks run in order of empty,
		 * mismatch, then length under 8.
		 */
		String pwd1 = resetpwd1.getText().toString();
		String pwd2 = resetpwd2.getText().toString();

		@Override
		protected String doInBackground(String... params) {

			String mobile = params[0];
			if (pwd1.equals("") || pwd2.equals("")) {
				return "请输入新密码";
			}
			if (!pwd1.equals(pwd2)) {
				return "两次输入的密码不一致";
			}

			if (pwd1.length() < 8) {
				return "请输入8-20位任意字符";
			}
			// Sends the codes collected by the earlier steps; either one is still null if its step
			// was never completed.
			JsonReData reData = UserJson.reSetPwd(pwd1, pwd2,FindPwdActivity.instance.smsCertCode,FindPwdActivity.instance.identityCertCode,mobile);
			if (reData.isSuss()) {
				return "intent";
			} else {
				if ("0008".equals(reData.getRespCode())) {
					errormsg = reData.getRespMsg();
					return "login";
				} else {
					return reData.getRespMsg();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(getActivity(), errormsg);
				return;
			}
			if ("intent".equals(result)) {
				// The toast goes to MainActivity because this activity is about to finish.
				MsgUtil.sendToast(MainActivity.instance, "right", "重置密码成功");
				getActivity().finish();
			} else {
				MsgUtil.sendToast(FindPwdActivity.instance, "error", result);
			}
		}
	}
}
