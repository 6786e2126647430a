/*
 * Shows a bottom popup with an on-screen digit keypad for a six-digit trade password, and sends
 * that password to the server once all six digits are in. If the user already has a password (pay
 * password status "1"), a GetDataTask submits it with a withdrawal, card removal or payment
 * confirmation, chosen by the "type" parameter. Otherwise a SetPwdTask runs a two-step setup: each
 * step closes this popup and opens a new instance, passing "count" and the first entry ("onePwd")
 * forward in the params map. The popup's fields, the typed string pwd and both tasks are shared by
 * the listeners and tasks. Callers dim the activity window before showing the popup, and dismiss()
 * restores full opacity.
 */
package com.selnovex.celue.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.bankcard.AddBankCardActivity1;
import com.selnovex.celue.bankcard.CheckBankActivity;
import com.selnovex.celue.json.BankJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.ProductJson;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.user.FindPayPwdActivity;
import com.selnovex.celue.util.MsgUtil;

import java.util.HashMap;
import java.util.Map;

public class JYPwdActivity extends PopupWindow{
    View rootView;
    private Activity mActivity;
    private View loading;
    private RelativeLayout content;
    TextView pwd1,pwd2,pwd3,pwd4,pwd5,pwd6;
    TextView input1,input2,input3,input4,input5,input6,input7,input8,input9,input0;
    ImageView delete;
    TextView title,textView1;
    TextView message;
    Button positiveButton,negativeButton;
    RelativeLayout dialoglayout;
    String pwd = "";
    /**
     * Copied from the params map by the constructor; runButton refreshes all of these except
     * onePwd, which is only set when this instance is built.
     */
    String type,count,orderId,realAmt,tckAmt,source,idcard,onePwd;
    Map<String,String> params;
    /**
     * Reads the params, then wires the views and listeners; findViewById() must run before
     * initData(), because initData() attaches listeners to the views it looks up.
     */
    public JYPwdActivity(Activity activity,Map<String,String> params){
        super(activity);
        this.mActivity = activity;
        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        rootView = mLayoutInflater.inflate(R.layout.dialog_jypsd, null);
        setContentView(rootView);
        this.params = params;
        type = params.get("type");
        count = params.get("count");
        orderId = params.get("orderId");
        realAmt = params.get("realAmt");
        tckAmt = params.get("tckAmt");
        source = params.get("source");
        idcard = params.get("idcard");
        onePwd = params.get("onePwd");
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Sets a non-null background so the focusable popup can respond to outside touches and the
        // back key; callers may replace it with a transparent one.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);

        findViewById();
        initData();
        // Hides any open soft keyboard, since digits come only from the popup's own keypad;
        // peekDecorView() returns null if the window has no decor yet, so the keyboard step is
        // skipped then.
        View view = mActivity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // For card removal, the loading overlay gets removal-specific text instead of the layout's
        // default.
        if("removecard".equals(type)){
            TextView loadingText = (TextView)loading.findViewById(R.id.loadingText);
            loadingText.setText("解绑中");
        }
    }
    @Override
    public void dismiss() {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        mActivity.getWindow().setAttributes(lp);
        super.dismiss();
    }
    public void findViewById(){
        back = (ImageView)rootView.findViewById(R.id.back);
        loading = rootView.findViewById(R.id.loading);
        content = (RelativeLayout)rootView.findViewById(R.id.content);
        relativeLayout1 = (RelativeLayout)rootView.findViewById(R.id.relativeLayout1);
        title = (TextView)rootView.findViewById(R.id.title);
        textView1 = (TextView)rootView.findViewById(R.id.textView1);
        pwd1 = (TextView)rootView.findViewById(R.id.pwd1);
        pwd2 = (TextView)rootView.findViewById(R.id.pwd2);
        pwd3 = (TextView)rootView.findViewById(R.id.pwd3);
        pwd4 = (TextView)rootView.findViewById(R.id.pwd4);
        pwd5 = (TextView)rootView.findViewById(R.id.pwd5);
        pwd6 = (TextView)rootView.findViewById(R.id.pwd6);
        input1 = (TextView)rootView.findViewById(R.id.input1);
        input2 = (TextView)rootView.findViewById(R.id.input2);
        input3 = (TextView)rootView.findViewById(R.id.input3);
        input4 = (TextView)rootView.findViewById(R.id.input4);
        input5 = (TextView)rootView.findViewById(R.id.input5);
        input6 = (TextView)rootView.findViewById(R.id.input6);
        input7 = (TextView)rootView.findViewById(R.id.input7);
        input8 = (TextView)rootView.findViewById(R.id.input8);
        input9 = (TextView)rootView.findViewById(R.id.input9);
        input0 = (TextView)rootView.findViewById(R.id.input0);
        delete = (ImageView)rootView.findViewById(R.id.delete);
        message = (TextView)rootView.findViewById(R.id.message);
        dialoglayout = (RelativeLayout)rootView.findViewById(R.id.dialoglayout);
        positiveButton = (Button)rootView.findViewById(R.id.positiveButton);
        negativeButton = (Button)rootView.findViewById(R.id.negativeButton);
    }
    /**
     * Every digit key shares one InputListener, which uses the tapped view's own text as the
     * digit. The delete key removes one trailing character, and does nothing when pwd is empty.
     */
    private void initData() {
        InputListener inputListener = new InputListener();
        input1.setOnClickListener(inputListener);
        input2.setOnClickListener(inputListener);
        input3.setOnClickListener(inputListener);
        input4.setOnClickListener(inputListener);
        input5.setOnClickListener(inputListener);
        input6.setOnClickListener(inputListener);
        input7.setOnClickListener(inputListener);
        input8.setOnClickListener(inputListener);
        input9.setOnClickListener(inputListener);
        input0.setOnClickListener(inputListener);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pwd.length()>0){
                    pwd = pwd.substring(0,pwd.length()-1);
                    showpwd();
                }
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The error dialog's negative button opens the forgotten-password screen and hides the
        // dialog layer; the positive button only hides it, leaving the cleared keypad ready for
        // another try.
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mActivity, FindPayPwdActivity.class);
                mActivity.startActivity(mIntent);
                dialoglayout.setVisibility(View.INVISIBLE);
            }
        });
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoglayout.setVisibility(View.INVISIBLE);
            }
        });
        // A pay password status other than "1" means no password exists yet, so the header text
        // switches to setup. With count "two" it asks for confirmation; for a missing or any other
        // count it asks for the first entry.
        if(!FirstActivity.user.getPayPwdSt().equals("1")){
            title.setText("设置交易密码");
            if("two".equals(count)){
                textView1.setText("再次确认您的6位数交易密码");
            }else{
                textView1.setText("请先设置您的6位数交易密码");
            }
        }
    }
    /**
     * Replaces the parameters and submits the already typed password through GetDataTask. It does
     * nothing unless exactly six digits are present, and it never goes through the setup path.
     */
    public void runButton(Map<String,String> params){
        this.params = params;
        type = params.get("type");
        count = params.get("count");
        orderId = params.get("orderId");
        realAmt = params.get("realAmt");
        tckAmt = params.get("tckAmt");
        source = params.get("source");
        idcard = params.get("idcard");
        // The length check keeps a partial entry from being submitted. The status check keeps a
        // running request from being started a second time.
        if(pwd!=null && pwd.length()==6){
            if(getDataTask==null || getDataTask.getStatus()== Status.FINISHED){
                getDataTask = new GetDataTask();
                getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    /**
     * Appends the tapped digit. On reaching exactly six, it starts a submit or a setup depending
     * on the pay password status. A seventh tap finds length 7, so it starts nothing new and is
     * trimmed back to six, which means extra taps cannot resend while pwd stays full.
     */
    class InputListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            TextView input = (TextView)v;
            pwd +=input.getText();
            if(pwd.length()==6){
                if(FirstActivity.user.getPayPwdSt().equals("1")){
                    if(getDataTask==null || getDataTask.getStatus()== Status.FINISHED){
                        getDataTask = new GetDataTask();
                        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }else{
                    if(setPwdTask==null || setPwdTask.getStatus()== Status.FINISHED){
                        setPwdTask = new SetPwdTask();
                        setPwdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
            if(pwd.length()>6){
                pwd = pwd.substring(0,6);
            }
            showpwd();
        }
    }
    /**
     * Redraws the six masking cells from pwd's length. Blanking all cells first makes a shorter
     * pwd clear its trailing dots: after a delete from 4 to 3, pwd4 goes blank and pwd1 to pwd3
     * keep dots.
     */
    private void showpwd(){
        pwd6.setText("");
        pwd5.setText("");
        pwd4.setText("");
        pwd3.setText("");
        pwd2.setText("");
        pwd1.setText("");
        // falls through so that one dot is shown per entered digit
        switch(pwd.length()){
            case 6:
                pwd6.setText("●");
            case 5:
                pwd5.setText("●");
            case 4:
                pwd4.setText("●");
            case 3:
                pwd3.setText("●");
            case 2:
                pwd2.setText("●");
            case 1:
                pwd1.setText("●");
        }
    }
    /**
     * Sends pwd to the server for the current type. Its result string chooses the UI outcome:
     * "intent" for success, "login" for a session error, "errorpaypwd" for a wrong password, or
     * the server's message for anything else.
     */
    private class GetDataTask extends AsyncTask<Void, Integer, String> {
        String paywait="";
        @Override
        protected String doInBackground(Void... params) {
            // Publishing progress before the network call makes onProgressUpdate switch to the
            // loading overlay on the UI thread.
            publishProgress(1);
            JsonReData jsonReData = null;
            // Only "withdraw" and "removecard" have their own calls; "pay" and any other type,
            // such as "redemption_withdraw", go through payConfirm with realAmt and pwd.
            if("withdraw".equals(type)){
                jsonReData = ProductJson.withdraw(orderId,idcard,pwd);
            }else if("removecard".equals(type)){
                jsonReData = BankJson.removeCard(idcard,pwd);
            }else if("pay".equals(type)){
                jsonReData = ProductJson.payConfirm("1",orderId,"",realAmt, "", "", "", "", "","", "",pwd);
            }else{
                jsonReData = ProductJson.payConfirm("1",orderId,"",realAmt, "", "", "", "", "","", "",pwd);
            }
            if(jsonReData.isSuss()){
                return "intent";
            }else{
                // Code "0008" leads to re-login with the server's message, and "MEM.006" to the
                // wrong-password dialog. Code "0009" counts as success but marks the payment as
                // waiting, which the recharge screen receives as paywait.
                if("0008".equals(jsonReData.getRespCode())){
                    errormsg = jsonReData.getRespMsg();
                    return "login";

                }else if("MEM.006".equals(jsonReData.getRespCode())){
                    errormsg = jsonReData.getRespMsg();
                    return "errorpaypwd";
                }else if("0009".equals(jsonReData.getRespCode())){
                    paywait="paywait";
                    return "intent";
                }else{
                    return jsonReData.getRespMsg();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            loading.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);
        }
        /**
         * Set on the background thread and read in onPostExecute, which runs afterwards on the UI
         * thread.
         */
        String errormsg;
        @Override
        protected void onPostExecute(String result) {
            if("login".equals(result)){
                MainActivity.instance.relogin(mActivity, errormsg);
            }else{
                if(result.equals("intent")){
                    // "withdraw" and "redemption_withdraw" both open the success screen with
                    // realAmt and the bankinfo parameter, "pay" the recharge result with realAmt
                    // and paywait. "removecard" shows a toast. The popup then closes.
                    if("withdraw".equals(type)){
                        Intent mIntent = new Intent(mActivity,WithdrawSuccActivity.class);
                        mIntent.putExtra("realAmt", realAmt);
                        mIntent.putExtra("bankinfo", params.get("bankinfo"));
                        mActivity.startActivity(mIntent);
                    }
                    if("redemption_withdraw".equals(type)){
                        Intent mIntent = new Intent(mActivity,WithdrawSuccActivity.class);
                        mIntent.putExtra("realAmt", realAmt);
                        mIntent.putExtra("bankinfo", params.get("bankinfo"));
                        mActivity.startActivity(mIntent);
                    }else if("removecard".equals(type)){
                        MsgUtil.sendToast(mActivity,"right", "解绑成功");
                    }else if("pay".equals(type)){
                        Intent mIntent = new Intent(mActivity,RechargeSuccActivity.class);
                        mIntent.putExtra("realAmt", realAmt);
                        mIntent.putExtra("paywait", paywait);
                        mActivity.startActivity(mIntent);
                    }
                    dismiss();
                }else if(result.equals("errorpaypwd")){
                    loading.setVisibility(View.INVISIBLE);
                    content.setVisibility(View.VISIBLE);
                    message.setText(errormsg);
                    dialoglayout.setVisibility(View.VISIBLE);
                    pwd = "";
                    showpwd();
                }else{
                    // On any other failure the entry is cleared. A non-empty message is toasted
                    // and closes the popup; an empty message leaves the popup open with the keypad
                    // visible.
                    loading.setVisibility(View.INVISIBLE);
                    content.setVisibility(View.VISIBLE);
                    pwd = "";
                    showpwd();
                    if(!"".equals(result)){
                        MsgUtil.sendToast(mActivity,"error",result);
                        dismiss();
                    }
                }
            }
        }
    }
    /**
     * Handles password setup across two popups. On the first entry (count not "two") it only
     * returns "two". On the second entry it compares with onePwd: a mismatch returns "one", and a
     * match saves the password on the server. Progress is published only before that server call,
     * so the loading overlay appears only then.
     */
    private class SetPwdTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            if("two".equals(count)){
                // With count "two" the params must include onePwd; the "two" branch of
                // onPostExecute always supplies it.
                if(onePwd.equals(pwd)){
                    publishProgress(1);
                    JsonReData jsonReData = UserJson.setJYPwd(pwd);
                    if(jsonReData.isSuss()){
                        return "suss";
                    }else{
                        return jsonReData.getRespMsg();
                    }
                }else{
                    return "one";
                }
            }else{
                return "two";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            loading.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            // After a successful save, the cached user status becomes "1" so later popups submit
            // directly. The source then picks the follow-up action: resume the card-adding screen,
            // or run this popup's own submit for "self". The "pay" and "recharge" sources only
            // close the popup.
            if(result.equals("suss")){
                FirstActivity.user.setPayPwdSt("1");
                if("addbank".equals(source)){
                    if(CheckBankActivity.instance!=null){
                        CheckBankActivity.instance.runbutton();
                    }
                }else if("addbankcard".equals(source)){
                    if(AddBankCardActivity1.instance!=null){
                        AddBankCardActivity1.instance.runbutton();
                    }
                }else if("self".equals(source)){
                    // The "self" follow-up sends the new password with the pending type's request,
                    // using the same pwd that was just saved.
                    if(getDataTask==null || getDataTask.getStatus()== Status.FINISHED){
                        getDataTask = new GetDataTask();
                        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }else if("pay".equals(source)){

                }else if("recharge".equals(source)){

                }
                dismiss();
            }else if(result.equals("one")){
                MsgUtil.sendToast(mActivity, "error", "2次输入的密码不一致,请重新设置");
                Map<String,String> map = new HashMap<String,String>();
                map.put("count", "one");
                map.put("type", type);
                map.put("orderId", orderId);
                map.put("realAmt", realAmt);
                map.put("tckAmt", tckAmt);
                map.put("source", source);
                map.put("idcard", idcard);
                JYPwdActivity mPopWindow = new JYPwdActivity(mActivity,map);
                mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 0.5f;
                mActivity.getWindow().setAttributes(lp);
                mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mPopWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                dismiss();
            }else if(result.equals("two")){
                Map<String,String> map = new HashMap<String,String>();
                map.put("count", "two");
                map.put("onePwd", pwd);
                map.put("type", type);
                map.put("orderId", orderId);
                map.put("realAmt", realAmt);
                map.put("tckAmt", tckAmt);
                map.put("source", source);
                map.put("idcard", idcard);
                JYPwdActivity mPopWindow = new JYPwdActivity(mActivity,map);
                mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 0.5f;
                mActivity.getWindow().setAttributes(lp);
                mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                mPopWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                dismiss();
            }else{
                // A server error during setup is toasted and the popup closes without changing the
                // cached status.
                MsgUtil.sendToast(mActivity, "error",result);
                dismiss();
            }
        }
    }

    private RelativeLayout relativeLayout1;
    /**
     * The tasks are held in fields so that a new request starts only when none exists or the last
     * one has finished.
     */
    GetDataTask getDataTask;
    SetPwdTask setPwdTask;
    ImageView back;
}
