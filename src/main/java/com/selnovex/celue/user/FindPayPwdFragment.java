/*
 * Implements one page of the three-step reset flow. The "flag" argument (1, 2 or 3) picks the
 * layout and what the page's button does. Step 1 checks the SMS code against
 * FindPayPwdActivity.instance.smsToken and stores smsCertCode. Step 2 checks the identity number
 * and stores identityCertCode. Step 3 sends the new password together with both codes. Each step
 * runs its own AsyncTask whose doInBackground returns a keyword or a message. onPostExecute turns
 * "intent" or "intent2" into a page change, "login" into relogin, and anything else into an error
 * toast. Step 1 can jump straight to step 3.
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

public class FindPayPwdFragment extends Fragment {
	private int flag;
    private Button button;
    private EditText validation,identityEdit,resetpwd1,resetpwd2;

    ButtonTask buttonTask;
    FinishTask finishTask;
    IdentityNoTask identityNoTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with a "flag" bundle. A value other than 1, 2 or 3 leaves
		// view null, and findViewById(view) then fails.
		flag=getArguments().getInt("flag");
        View view=null;
        switch(flag){
            case 1:
                view=inflater.inflate(R.layout.fragment_findpwd2, container, false);
                ((TextView)view.findViewById(R.id.resend)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FindPayPwdActivity.instance.resendsms();
                    }
                });
                break;
            case 2:
                view=inflater.inflate(R.layout.fragment_findpwd3, container, false);
                break;
            case 3:
                view=inflater.inflate(R.layout.fragment_findpaypwd4, container, false);

                break;
        }
		// Each layout holds only some of the looked-up ids, so fields for other steps stay null;
		// each task reads only the field of its own step.
		findViewById(view);
		initData();
		return view;
	}
	private void findViewById(View view) {
        button=(Button)view.findViewById(R.id.btn_login);
        validation=(EditText)view.findViewById(R.id.findvalidation);
        resetpwd1=(EditText)view.findViewById(R.id.resetpwd1);
        resetpwd2=(EditText)view.findViewById(R.id.resetpwd2);
        identityEdit=(EditText)view.findViewById(R.id.findcardid);
	}
	/**
	 * 初始化数据,按当前步骤设置按钮点击事件
	 */
	private void initData() {
        // Every one of the three layouts must supply btn_login, because the listener is attached
        // regardless of the step.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(flag){
                    case 1:
                        // Each step keeps its own task reference, and a new task starts only when
                        // that step's previous task is absent or finished.
                        if(buttonTask==null||buttonTask.getStatus()== AsyncTask.Status.FINISHED) {
                            buttonTask = new ButtonTask();
                            buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        break;
                    case 2:
                        if(identityNoTask==null||identityNoTask.getStatus()== AsyncTask.Status.FINISHED) {
                            identityNoTask = new IdentityNoTask();
                            identityNoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        break;
                    case 3:
                        if(finishTask==null||finishTask.getStatus()== AsyncTask.Status.FINISHED) {
                            finishTask = new FinishTask();
                            finishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        break;
                }
            }
        });
	}

	private class ButtonTask extends AsyncTask<String, String, String> {

        /**
         * Copied when the task is built on the main thread, so doInBackground never reads the
         * view.
         */
        String valCode=validation.getText().toString();
        String errormsg;
        @Override
        protected String doInBackground(String... params) {
            if(valCode.equals("")){
                return "请输入验证码";
            }
            // Uses the token from the latest successful ReSendTask; if no SMS request has
            // succeeded yet, smsToken has not been set by that task.
            JsonReData respData= UserJson.validationSMS("",valCode, FindPayPwdActivity.instance.smsToken);
            if(respData.isSuss()){
                FindPayPwdActivity.instance.smsCertCode=respData.getData("certCode");
                // An identFlag of "0" returns "intent2", which skips the identity page and goes to
                // page 2. Any other value, including a missing one, goes to page 1.
                if("0".equals(respData.getData("identFlag")))
                    return "intent2";
                else
                    return "intent";
            }
            else {
                if("0008".equals(respData.getRespCode())) {
                    errormsg = respData.getRespMsg();
                    return "login";
                }
                return respData.getRespMsg();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if("login".equals(result)) {
                MainActivity.instance.relogin(getActivity(), errormsg);
            }
            else if("intent".equals(result)){
                // These pager indexes match the list order built in FindPayPwdActivity.initData.
                FindPayPwdActivity.instance.mViewPager.setCurrentItem(1);
            }else if("intent2".equals(result)){
                FindPayPwdActivity.instance.mViewPager.setCurrentItem(2);
            }
            else{
                MsgUtil.sendToast(FindPayPwdActivity.instance,"error",result);
            }
        }
    }

    private class IdentityNoTask extends AsyncTask<String, String, String> {

        /**
         * Copied on the main thread when the task is built, like the other task inputs.
         */
        String identityNo=identityEdit.getText().toString();
        String errormsg;
        @Override
        protected String doInBackground(String... params) {
            if(identityNo.equals("")){
                // Only an empty entry is rejected before the server check; the length of the
                // identity number is left to the server.
                return "请输入身份证号后6位";
            }
            JsonReData respData= UserJson.checkIdentityNo(identityNo,"");
            if(respData.isSuss()){
                // Kept for step 3, which sends it with the password reset.
                FindPayPwdActivity.instance.identityCertCode=(String)respData.getDefaultValue();
                return "intent";
            }
            else {
                if("0008".equals(respData.getRespCode())) {
                    errormsg = respData.getRespMsg();
                    return "login";
                }
                return respData.getRespMsg();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if("login".equals(result)) {
                MainActivity.instance.relogin(getActivity(), errormsg);
            }
            else if("intent".equals(result)){
                FindPayPwdActivity.instance.mViewPager.setCurrentItem(2);
            }
            else{
                MsgUtil.sendToast(FindPayPwdActivity.instance,"error",result);
            }
        }
    }
    private class FinishTask extends AsyncTask<String, String, String> {

        String pwd1=resetpwd1.getText().toString();
        String pwd2=resetpwd2.getText().toString();

        String errormsg;
        @Override
        protected String doInBackground(String... params) {
            // Only the length is checked: "12345" fails here, while any six characters pass to the
            // equality check and the server.
            if(pwd1.length()!=6||pwd2.length()!=6){
                return "交易密码为6位数字";
            }
            // Compared only after both values have length six, so a length error is reported
            // first.
            if(!pwd1.equals(pwd2)){
                return "两次输入的密码不一致";
            }
            // identityCertCode is written only by the step 2 task, so when step 1 jumped past step
            // 2 this argument carries no code from that step.
            JsonReData respData= UserJson.resetJYPwd(pwd1,pwd2,FindPayPwdActivity.instance.smsCertCode,FindPayPwdActivity.instance.identityCertCode);
            if(respData.isSuss()){
                return "intent";
            }
            else {
                if("0008".equals(respData.getRespCode())) {
                    errormsg = respData.getRespMsg();
                    return "login";
                }
                return respData.getRespMsg();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if("login".equals(result)) {
                MainActivity.instance.relogin(getActivity(), errormsg);
            }
            else if("intent".equals(result)){
                // The toast is raised on MainActivity.instance because the host activity closes at
                // once. Its finish override also cancels any countdown still running.
                MsgUtil.sendToast(MainActivity.instance,"right", "重置成功");
                getActivity().finish();
            }
            else{
                MsgUtil.sendToast(FindPayPwdActivity.instance,"error", result);
            }
        }
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
