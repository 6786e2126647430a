/*
 * On create it reads the pending amount from the Recharge2Activity instance registered in
 * MainActivity.appMap and wires the copy and open-Alipay buttons. It then starts GetDataTask on
 * the thread pool to fetch the receiving account. The task's returned string chooses one of three
 * outcomes in onPostExecute: fill the three account views, hand off to relogin, or show an error
 * toast. The activity registers itself in appMap in onCreate and removes itself in onDestroy.
 */
package com.selnovex.celue.money;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.UserJson;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 支付宝转账到银行卡: shows the amount of the Recharge2Activity order and the company account that
 * C018 returns (keys bankName, cardNo, name), copies the card number and opens Alipay.
 */
public class AliBankActivity extends AppCompatActivity {

    ActionBar actionBar;
    private TextView textView1, textView2, textView3, textView4;
    private Button btnCopy, openAlipayButton;
    GetDataTask getDataTask;
    /**
     * Null until GetDataTask succeeds. It is written in doInBackground and read in onPostExecute,
     * and AsyncTask runs the second after the first, so the read sees the value.
     */
    Map<String, String> bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alibank);
        actionBar = new ActionBar(this);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        btnCopy = (Button) findViewById(R.id.btn_copy);
        openAlipayButton = (Button) findViewById(R.id.btn_login);

        // The amount is the one of the order in Recharge2Activity; opened from a web page there
        // may be none, and the account alone is shown.
        Recharge2Activity recharge2 = (Recharge2Activity) MainActivity.appMap.get("Recharge2Activity");
        // Both checks are needed: without the realAmt check a missing amount would print as
        // "null元".
        if (recharge2 != null && recharge2.realAmt != null) {
            textView1.setText(recharge2.realAmt + "元");
        }

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever textView3 shows. That is the card number only after the task has
                // filled it; before then it is the layout's initial text.
                cmb.setText(textView3.getText().toString());
                MsgUtil.sendToast(AliBankActivity.this, "info", "复制成功");
            }
        });
        openAlipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the Alipay app the launch intent is null and starting it throws, so the
                // Alipay web page is opened instead.
                try {
                    PackageManager packageManager = getApplicationContext().getPackageManager();
                    Intent it = packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    startActivity(it);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://ds.alipay.com/?from=mobileweb"));
                    startActivity(intent);
                }
            }
        });

        getDataTask = new GetDataTask();
        // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks instead of waiting
        // in the default serial queue.
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        MainActivity.appMap.put("AliBankActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("AliBankActivity");
    }

    private class GetDataTask extends AsyncTask<Void, Void, String> {
        String errormsg;

        @Override
        protected String doInBackground(Void... params) {
            // Result strings: "intent" on success, "login" when the response code is "0008",
            // otherwise the server message, which onPostExecute shows as an error toast.
            JsonReData jsonReData = UserJson.getAliBank();
            if (jsonReData.isSuss()) {
                bank = jsonReData.getDatas();
                return "intent";
            }
            if ("0008".equals(jsonReData.getRespCode())) {
                errormsg = jsonReData.getRespMsg();
                return "login";
            }
            return jsonReData.getRespMsg();
        }

        @Override
        protected void onPostExecute(String result) {
            if ("login".equals(result)) {
                // Hands the server's message to MainActivity's relogin flow with this activity as
                // the context.
                MainActivity.instance.relogin(AliBankActivity.this, errormsg);
            } else if ("intent".equals(result)) {
                textView2.setText(bank.get("bankName"));
                textView3.setText(bank.get("cardNo"));
                textView4.setText(bank.get("name"));
            } else {
                MsgUtil.sendToast(AliBankActivity.this, "error", result);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics onResume and onPause calls are paired so each visit to this screen is
        // recorded as one session span.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
