/*
 * Collects feedback text and a contact number and sends them through UserJson.feedback on a
 * background task. While the activity is alive it is registered in MainActivity.appMap under its
 * class name, and onDestroy removes that entry. The submit button starts at most one ButtonTask at
 * a time. The task returns a keyword that onPostExecute turns into an action: "intent" shows a
 * thank-you toast and closes the screen, "login" calls relogin, and any other string is shown as
 * an error toast.
 */
package com.selnovex.celue.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends AppCompatActivity {

    ActionBar actionBar;
    Button submitButton;
    EditText mobileEdit, feedbackEdit;
    RelativeLayout relativeLayout1;

    ButtonTask buttonTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        actionBar = new ActionBar(this);
        actionBar.getTitle().setText("意见反馈");

        mobileEdit = (EditText)findViewById(R.id.et_password1);
        feedbackEdit = (EditText)findViewById(R.id.et_password2);
        submitButton = (Button)findViewById(R.id.btn_login);
        relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task starts only when none exists or the last one has finished, so taps
                // made while a request is pending are ignored.
                if(buttonTask==null||buttonTask.getStatus()== AsyncTask.Status.FINISHED) {
                    buttonTask = new ButtonTask();
                    // The empty-string parameter is never read by doInBackground.
                    buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            }
        });
        MainActivity.appMap.put("FeedbackActivity",this);
    }
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("FeedbackActivity");
    }
    private class ButtonTask extends AsyncTask<String, String, String> {
        /**
         * Field initializers run when onClick builds the task on the main thread. The EditText
         * contents are copied here, and doInBackground works only on this copy and never touches
         * the views.
         */
        String feedback=feedbackEdit.getText().toString();
        String mobile=mobileEdit.getText().toString();
        /**
         * Set only on the "0008" path, then passed to relogin in onPostExecute.
         */
        String errormsg;
        @Override
        protected String doInBackground(String... params) {
            // Only an empty string is rejected here, before any network call; text made only of
            // spaces is still sent.
            if(feedback.equals("")){
                return "请输入您的意见";
            }
            JsonReData respData= UserJson.feedback(feedback,mobile);
            if(respData.isSuss()){
                return "intent";
            }
            else {
                // Response code "0008" is the only failure sent to relogin. Any other failure
                // returns the server message, which onPostExecute shows as an error toast.
                if("0008".equals(respData.getRespCode())) {
                    errormsg = respData.getRespMsg();
                    return "login";
                }
                return respData.getRespMsg();
            }
        }
        protected void onPostExecute(String result) {
            if("login".equals(result)) {
                MainActivity.instance.relogin(FeedbackActivity.this, errormsg);
            }
            else if("intent".equals(result)){
                MsgUtil.sendToast(FeedbackActivity.this,"info","小象已收到您的建议,我们会越做越好的!");
                finish();
            }else{
                MsgUtil.sendToast(FeedbackActivity.this,"error",result);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
