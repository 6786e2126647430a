/*
 * Shows the registration form inside LoginActivity, prefilling the phone number that the activity
 * holds. Besides a clear button, a password-visibility toggle and a link that opens the
 * registration protocol in WebViewActivity, its register button starts ButtonTask. That task asks
 * the server about the phone number and then checks the password locally. If both pass and the
 * number is free, it opens JoinSendsmsActivity with the mobile and password as extras.
 */
package com.selnovex.celue.user;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovex.celue.R;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.util.MsgUtil;

public class JoinInFragment extends Fragment {

	private EditText username, pwd;
	private Button registerButton;
	private ImageView close, sea;
	/**
	 * Tracks whether the password is shown in plain text; initData ends by setting it to true, so
	 * the first tap on the toggle hides the password.
	 */
	private boolean show = false;
	TextView textView1;
	ButtonTask buttonTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_join, container, false);
		findViewById(view);

		initData();
		return view;
	}

	private void findViewById(View view) {
		username = (EditText) view.findViewById(R.id.et_usertel);
		pwd = (EditText) view.findViewById(R.id.et_password);
		sea = (ImageView) view.findViewById(R.id.sea);
		close = (ImageView) view.findViewById(R.id.close);
		registerButton = (Button) view.findViewById(R.id.btn_login);
		textView1 = (TextView) view.findViewById(R.id.textView1);
	}

	private void initData() {

		// Keeps a number already entered on the login side when switching to registration.
		if (((LoginActivity) getActivity()).getPhone() != null) {
			username.setText(((LoginActivity) getActivity()).getPhone());
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});
		sea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (show) {
					show = false;
					sea.setImageResource(R.drawable.login_see);
					pwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					show = true;
					sea.setImageResource(R.drawable.login_unsee);
					pwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}
				// Puts the cursor back at the end after the transformation is switched.
				pwd.setSelection(pwd.getText().length());
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonTask == null
						|| buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
					buttonTask = new ButtonTask();
					buttonTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { "" });
				}
			}
		});

		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", "/protocol/registerProtocol.html");
				startActivity(intent);
			}
		});
		// Starts with the password visible and the icon matching that state.
		show = true;
		sea.setImageResource(R.drawable.login_unsee);
		pwd.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private class ButtonTask extends AsyncTask<String, Integer, JsonReData> {
		/**
		 * Both values are captured when the task is built on the UI thread at click time.
		 */
		String mobile = username.getText().toString();
		String password = pwd.getText().toString();

		@Override
		protected JsonReData doInBackground(String... params) {
			JsonReData reData = null;
			// An empty field returns null, which onPostExecute ignores, so the click does nothing
			// visible.
			if (!"".equals(mobile) && !"".equals(password)) {
				reData = UserJson.checkMobile(mobile);
			}
			return reData;
		}

		@Override
		protected void onPostExecute(JsonReData reData) {
			if (reData == null) {
				return;
			}

			// The values sent to the check are the ones validated and passed on, not edits made
			// while the request ran.
			if (reData.isSuss()) {

				// The password rules run only after the server accepts the number check.
				if (password.length() < 8) {
					MsgUtil.sendToast(getActivity(), "error", "请输入8-20位任意字符");
				} else {
					// only printable ASCII characters are allowed
					for (char c : password.toCharArray()) {
						if (c < 0x20 || c > 0x7e) {
							MsgUtil.sendToast(getActivity(), "error", "密码格式错误");
							return;
						}
					}
					// A default value of "1" means the toast for an already registered number; any
					// other value continues to the SMS step.
					if ("1".equals(reData.getDefaultValue().toString())) {

						MsgUtil.sendToast(getActivity(), "error", "该手机号码已被注册");
					} else {
						Intent intent = new Intent(getActivity(),
								JoinSendsmsActivity.class);
						intent.putExtra("mobile", mobile);
						intent.putExtra("pwd", password);
						startActivity(intent);
					}
				}
			} else {
				// On a server failure, a local format check decides the message first:
				// "0123456789" gives the format toast whatever the server said.
				if (mobile.length() < 11 || !mobile.startsWith("1")) {
					MsgUtil.sendToast(getActivity(), "error", "请输入正确的手机号码");
				} else {
					MsgUtil.sendToast(getActivity(), "error", reData.getRespMsg());
				}

			}
		}
	}
}
