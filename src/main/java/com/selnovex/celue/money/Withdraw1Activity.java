/*
 * Collects a withdrawal amount and checks it, in order, for an empty field, a one-yuan minimum,
 * identity status, a bound card, the cached balance and the transaction-password flag; only when
 * every check passes does it post the order in the background. Each onResume reloads the card list
 * into bankcard, which the click handler reads. A successful post stores the server data in
 * returnmap, and the order id, real amount and card are then passed to Withdraw2Activity. The
 * static instance and the appMap entry expose the live screen to other code.
 */
package com.selnovex.celue.money;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.bankcard.AddBankCardActivity1;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.BankJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.ProductJson;
import com.selnovex.celue.model.BankCard;
import com.selnovex.celue.user.NameVerifyActivity;
import com.selnovex.celue.util.DensityUtil;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MoneyTextWatcher;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Withdraw1Activity extends AppCompatActivity {
    ActionBar actionBar;
    TextView textView2;
    EditText amountEdit;
    Button withdrawButton;
    RelativeLayout relativeLayout1;
    BankCard bankcard;
    Map<String,String> returnmap;
    /**
     * Points at the most recently created instance; it is assigned in onCreate and nothing in this
     * class resets it.
     */
    public static Withdraw1Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw1);
        actionBar=new ActionBar(this);
        actionBar.getTitle().setText("提现");
        textView2= (TextView) findViewById(R.id.textView2);
        amountEdit= (EditText) findViewById(R.id.et_password2);
        withdrawButton= (Button) findViewById(R.id.btn_login);
        relativeLayout1= (RelativeLayout) findViewById(R.id.relativeLayout1);

        Typeface mtypeface = Typeface.createFromAsset(getAssets(),"DIN_Alternate_Bold.ttf");
        textView2.setTypeface(mtypeface);

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops an empty field before parsing, since Float.valueOf("") would throw
                // NumberFormatException.
                if("".equals(amountEdit.getText().toString())) {
                    MsgUtil.sendToast(Withdraw1Activity.this, "info","请输入提现金额");
                    return;
                }
                Float money = Float.valueOf(amountEdit.getText().toString());
                // Amounts such as 0.5 are refused here, while 1 and above go on to the later
                // checks.
                if(money<1f){
                    MsgUtil.sendToast(Withdraw1Activity.this, "info","提现金额不能小于一元");
                    return;
                }

                //判断是否实名认证
                if(!"1".equals(FirstActivity.user.getIdentitySt())){
                    // The user goes to identity verification with source "withdraw", and nothing
                    // is submitted.
                    Intent intent = new Intent(Withdraw1Activity.this,NameVerifyActivity.class);
                    intent.putExtra("source","withdraw");
                    startActivity(intent);
                    MsgUtil.sendToast(Withdraw1Activity.this, "info","为了保障您的账户安全,请先进行实名认证");
                    return;
                }

                //判断是否绑定银行卡
                if(bankcard==null){
                    Intent intent = new Intent(Withdraw1Activity.this,AddBankCardActivity1.class);
                    intent.putExtra("source","withdraw");
                    startActivity(intent);
                    MsgUtil.sendToast(Withdraw1Activity.this, "info","请先绑定银行卡");
                    return;
                }

                // The balance is parsed from the string form of accountBalance and compared as a
                // float. For example, 100.5 against a balance of 100 is refused. A balance not yet
                // loaded (null) counts as 0, so the amount is refused.
                Float balance = FirstActivity.accountBalance==null ? 0f : Float.valueOf(FirstActivity.accountBalance.toString());
                if (money>balance){
                    MsgUtil.sendToast(Withdraw1Activity.this, "info","提现金额超出余额");
                    return;
                }

                //判断是否设置交易密码
                if(!"1".equals(FirstActivity.user.payPwdSt)){
                    // No password is set yet, so the password popup opens with type and source
                    // "withdraw" and no order is posted from this branch.
                    Map<String,String> jymap= new HashMap<>();
                    jymap.put("type","withdraw");
                    jymap.put("source","withdraw");
                    JYPwdActivity jyPwdActivity = new JYPwdActivity(Withdraw1Activity.this,jymap);
                    //使背景变半透明（指定具体透明度）
                    jyPwdActivity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Dims the whole window to half opacity behind the popup.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    getWindow().setAttributes(lp);
                    jyPwdActivity.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // Anchors the popup to the bottom of the decor view, lifted by the navigation
                    // bar height so the bar does not cover it.
                    jyPwdActivity.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtil.getNavigationBarHeight(Withdraw1Activity.this));
                    return;
                }

                // Reached only after all the checks above have passed.
                runbutton();
            }
        });
        // Before the balance has loaded, the label keeps whatever text the layout gives it.
        if(FirstActivity.accountBalance!=null)
        textView2.setText(FormatUtil.formatMoney(FirstActivity.accountBalance.toString()));

        //设置输入格式及监听
        amountEdit.addTextChangedListener(new MoneyTextWatcher(amountEdit));

        instance = this;
        // Registered under a fixed key, so a newer instance overwrites the older one; onDestroy
        // removes the key.
        MainActivity.appMap.put("Withdraw1Activity",this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("Withdraw1Activity");
    }

    public void runbutton(){
        // Blocks double submits: a new task starts only when none exists yet or the last one has
        // finished, so repeated taps while a request is pending or running do nothing.
        if(withdrawTask == null || withdrawTask.getStatus() == AsyncTask.Status.FINISHED) {
            withdrawTask = new WithdrawTask();
            // Runs on the thread pool rather than the default serial executor, so it does not wait
            // behind GetDataTask.
            withdrawTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Posts the withdrawal and turns the reply into a tag ("oldbank", "login") or the server's own
     * message, which onPostExecute then dispatches on.
     */
    private class WithdrawTask extends AsyncTask<Void,Void,String>{
        String errormsg;
        /**
         * Read when runbutton constructs the task on the UI thread, so edits made afterwards do
         * not change the amount that is sent.
         */
        String withdraw=amountEdit.getText().toString();
        @Override
        protected String doInBackground(Void... params) {
            JsonReData reData= ProductJson.buy("2", "",withdraw,"", "","");
            if(reData.isSuss()){
                // Written on the background thread; AsyncTask runs onPostExecute only after
                // doInBackground returns, so the branches below see this value.
                returnmap=reData.getDatas();
                return "oldbank";
            }else if("0008".equals(reData.getRespCode())) {
                errormsg = reData.getRespMsg();
                return "login";
            }else{
                // Any other failure returns the server message itself, and the final else branch
                // shows it as an error toast.
                return reData.getRespMsg();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if("login".equals(s)) {
                MainActivity.instance.relogin(Withdraw1Activity.this, errormsg);
            }else if("addbank".equals(s)) {
                Intent intent = new Intent(Withdraw1Activity.this, AddBankCardActivity1.class);
                intent.putExtra("orderId", returnmap.get("orderId"));
                intent.putExtra("realAmt", returnmap.get("realAmt"));
                intent.putExtra("type", "withdraw");
                startActivity(intent);
                Withdraw1Activity.this.finish();
            }else if("oldbank".equals(s)) {
                // This screen is not finished here, so going back from Withdraw2Activity returns
                // to the amount entry.
                Intent intent = new Intent(Withdraw1Activity.this, Withdraw2Activity.class);
                Bundle bundle= new Bundle();
                bundle.putString("orderId", returnmap.get("orderId"));
                bundle.putString("realAmt", returnmap.get("realAmt"));
                bundle.putSerializable("bankcard", bankcard);
                intent.putExtras(bundle);
                startActivity(intent);
            }else{
                MsgUtil.sendToast(Withdraw1Activity.this, "error", s);
            }
        }
    }

    /**
     * Null until the first submit, and runbutton treats null as free to start.
     */
    WithdrawTask withdrawTask;

    /**
     * Loads the user's bank cards and keeps the first one as bankcard. An empty or null list
     * leaves bankcard as it was, and failures go to relogin or an error toast.
     */
    private class GetDataTask extends AsyncTask<Void,Void,String>{
        String errormsg;

        @Override
        protected String doInBackground(Void... params) {
            JsonReData reData= BankJson.getCardList();
            if(reData.isSuss()){
                List<BankCard> list= (List)reData.getDefaultValue();
                if(list!=null&&list.size()>0) {
                    bankcard= list.get(0);
                }
                // Success needs no UI action; the click handler picks up bankcard later.
                return "intent";
            }else if("0008".equals(reData.getRespCode())) {
                errormsg = reData.getRespMsg();
                return "login";
            }else{
                return reData.getRespMsg();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if("login".equals(s)) {
                MainActivity.instance.relogin(Withdraw1Activity.this, errormsg);
            } else if (!"intent".equals(s)) {
                MsgUtil.sendToast(Withdraw1Activity.this, "error", s);
            }
        }
    }

    @Override
    public void onResume() {
        // Started on every resume, so a card bound in AddBankCardActivity1 is picked up as soon as
        // the user comes back.
        GetDataTask getDataTask = new GetDataTask();
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



}
