/*
 * A full-width dialog that checks the user's login password on a background task and, on a match,
 * clears the lock state and acts according to the type it was built with. The confirm button
 * starts CheckPasswordTask. Its doInBackground returns either the marker "intent" or a message to
 * show, and onPostExecute branches on that marker. For the types "forget", "clean" and "update" it
 * resets FirstActivity's static lockon and errortime and clears the preferences file named "lock"
 * plus FirstActivity.mobile. It then opens MainActivity, only finishes the activity, or opens
 * Lock9ViewActivity; any other type does nothing on a match.
 */
package com.selnovex.celue.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.util.MsgUtil;

public class PasswordDialog extends Dialog {

	private EditText editText1;
	private Button button1, button2;
	Activity activity;
	String type;
	CheckPasswordTask checkPasswordTask;

	public PasswordDialog(Activity activity, String type) {
		super(activity, R.style.FullHeightDialog);
		this.activity = activity;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_password);
		// The dialog can only be left through its buttons, not by touching outside it.
		this.setCanceledOnTouchOutside(false);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		editText1 = (EditText) findViewById(R.id.editText1);
		button1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PasswordDialog.this.dismiss();
			}
		});
		button2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new check starts only when none is pending, so taps during a running check are
				// ignored.
				if (checkPasswordTask == null || checkPasswordTask.getStatus() == AsyncTask.Status.FINISHED) {
					checkPasswordTask = new CheckPasswordTask();
					checkPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		// The width is 90% of the display width, for example 1080 px gives 972 px.
		lp.width = (int) (d.getWidth() * 0.9f);
		dialogWindow.setAttributes(lp);

	}

	private class CheckPasswordTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String passwordstring = editText1.getText().toString();
			// Empty input is answered locally with a message, without calling the server.
			if (passwordstring.equals("")) {
				return "请输入密码";
			} else {
				JsonReData jsonReData = UserJson.pwdCheck(passwordstring);
				if (jsonReData.isSuss()) {
					String value = (String) jsonReData.getDefaultValue();
					// After a successful request, only the default value "1" counts as a match;
					// any other value yields the wrong-password message.
					if ("1".equals(value)) {
						return "intent";
					} else {
						return "登录密码错误,请重新输入!";
					}
				} else {
					// A failed request passes the server's own message on to the toast.
					return jsonReData.getRespMsg();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {

			// "intent" is only a marker, so any other result is a message to be shown.
			if ("intent".equals(result)) {
				if ("forget".equals(type)) {
					FirstActivity.lockon = false;
					FirstActivity.errortime = 0L;
					SharedPreferences settings = activity.getSharedPreferences("lock" + FirstActivity.mobile, Context.MODE_PRIVATE);
					Editor editor = settings.edit();
					editor.clear();
					editor.commit();
					Intent intent = new Intent(activity, MainActivity.class);
					// MainActivity receives the extra "open" = "lock".
					intent.putExtra("open", "lock");
					activity.startActivity(intent);
					activity.finish();
				} else if ("clean".equals(type)) {
					FirstActivity.lockon = false;
					FirstActivity.errortime = 0L;
					SharedPreferences settings = activity.getSharedPreferences("lock" + FirstActivity.mobile, Context.MODE_PRIVATE);
					Editor editor = settings.edit();
					editor.clear();
					editor.commit();
					activity.finish();
					PasswordDialog.this.dismiss();
				} else if ("update".equals(type)) {
					Intent intent = new Intent(activity, Lock9ViewActivity.class);
					intent.putExtra("buttonname", "取  消");
					activity.startActivity(intent);
					FirstActivity.lockon = false;
					FirstActivity.errortime = 0L;
					SharedPreferences settings = activity.getSharedPreferences("lock" + FirstActivity.mobile, Context.MODE_PRIVATE);
					Editor editor = settings.edit();
					editor.clear();
					editor.commit();
					PasswordDialog.this.dismiss();
					activity.finish();
				}

			} else {
				// On any failure the field is cleared before the message is shown.
				editText1.setText("");
				MsgUtil.sendToast(activity, "error", result);
			}
		}
	}

}
