package com.selnovex.celue.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 第三方支付: shows the amount of the order being paid in Recharge2Activity and opens
 * SelectBankActivity with that order and its pay row (which then does M008 and T005).
 */
public class SanPayActivity extends AppCompatActivity {

    ActionBar actionBar;
    private TextView textView1, textView2;
    private Button payButton;

    String orderId;
    String realAmt;
    Map<String, String> pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened with no extras: the order is the one Recharge2Activity holds. Without it (e.g.
        // opened from a web page with no order) there is nothing to pay.
        Recharge2Activity recharge2 = (Recharge2Activity) MainActivity.appMap.get("Recharge2Activity");
        if (recharge2 == null || recharge2.pay == null) {
            finish();
            return;
        }
        orderId = recharge2.orderId;
        realAmt = recharge2.realAmt;
        pay = recharge2.pay;

        setContentView(R.layout.activity_sanpay);
        actionBar = new ActionBar(this);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        payButton = (Button) findViewById(R.id.btn_login);

        textView1.setText(pay.get("title"));
        textView2.setText(realAmt + "元");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SanPayActivity.this, SelectBankActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("realAmt", realAmt);
                intent.putExtra("channelPaymentType", pay.get("channelPaymentType"));
                intent.putExtra("saoMaPayChannel", pay.get("saoMaPayChannel"));
                startActivity(intent);
            }
        });
        MainActivity.appMap.put("SanPayActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("SanPayActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
