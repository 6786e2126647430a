/*
 * Shows a pending withdrawal order, the real amount and the destination card, built entirely from
 * the orderId, realAmt and bankcard extras that Withdraw1Activity puts in the intent. Tapping
 * confirm opens the transaction-password popup with the order details. bankcard has to arrive in
 * the intent, because both initData and runButton read from it. The static instance is cleared in
 * finish, and the appMap entry is removed in onDestroy.
 */
package com.selnovex.celue.money;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.model.BankCard;
import com.selnovex.celue.util.BankUtil;
import com.selnovex.celue.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class Withdraw2Activity extends AppCompatActivity {

    ActionBar actionBar;
    private RelativeLayout relativeLayout1;
    private RelativeLayout relativeLayout2;
    private RelativeLayout relativeLayout3;
    private RelativeLayout relativeLayout4;
    private ImageView imageView2;
    private TextView textView1;
    private TextView textView2;
    private ImageView imageView4;
    private TextView textView3;
    private TextView textView5;
    private TextView textView6;
    private TextView textView8;
    private Button confirmButton;

    private String orderId;
    private String realAmt;
    public BankCard bankcard;
    public static Withdraw2Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw2);
        // These extras are read before initData runs, since initData displays them.
        orderId=getIntent().getStringExtra("orderId");
        realAmt=getIntent().getStringExtra("realAmt");
        bankcard = (BankCard)getIntent().getSerializableExtra("bankcard");



        actionBar=new ActionBar(this);
        actionBar.getTitle().setText("提现订单");

        relativeLayout1= (RelativeLayout) findViewById(R.id.relativeLayout1);
        relativeLayout3= (RelativeLayout) findViewById(R.id.relativeLayout3);
        imageView4= (ImageView) findViewById(R.id.imageView4);
        textView8= (TextView) findViewById(R.id.textView8);
        textView5= (TextView) findViewById(R.id.textView5);
        relativeLayout2= (RelativeLayout) findViewById(R.id.relativeLayout2);
        textView1= (TextView) findViewById(R.id.textView1);
        imageView2= (ImageView) findViewById(R.id.imageView2);
        textView2= (TextView) findViewById(R.id.textView2);
        confirmButton= (Button) findViewById(R.id.btn_login);
        relativeLayout4= (RelativeLayout) findViewById(R.id.relativeLayout4);
        textView6= (TextView) findViewById(R.id.textView6);
        textView3= (TextView) findViewById(R.id.textView3);

        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runButton();
            }
        });

        initData();

        instance = this;
        MainActivity.appMap.put("Withdraw2Activity",this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("Withdraw2Activity");
    }

    public void initData(){
        // The amount is shown exactly as the server returned it, with only the yuan suffix added
        // and no formatting.
        textView5.setText(realAmt+"元");

        // The logo path comes from the lowercased bank id; for example, an id of "Xyz" loads
        // banklogo/xyz.png from the app assets.
        MainActivity.instance.displayImage("file:///android_asset/banklogo/"+bankcard.getBankId().toLowerCase()+".png",imageView2);
        textView1.setText(bankcard.getBankName());
        textView2.setText(bankcard.getCardNo());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish() {
        // Cleared before the superclass finish so the static reference is dropped as soon as the
        // screen starts closing.
        instance=null;
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void runButton(){

        // Unlike the popup opened from Withdraw1Activity, this map carries the full order (id,
        // amount, card holder id, bank display name) and uses source "self".
        Map<String,String> jymap= new HashMap<>();
        jymap.put("type","withdraw");
        jymap.put("orderId",orderId);
        jymap.put("realAmt",realAmt);
        jymap.put("idcard",bankcard.getIdCard());
        jymap.put("source","self");
        // The bank's display name is looked up from the card's bank id through BankUtil.
        jymap.put("bankinfo", BankUtil.getBankName(bankcard.getBankId()));
        JYPwdActivity jyPwdActivity = new JYPwdActivity(Withdraw2Activity.this,jymap);
        //使背景变半透明（指定具体透明度）
        jyPwdActivity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the window to half opacity and places the popup above the navigation bar, as in
        // Withdraw1Activity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        jyPwdActivity.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        jyPwdActivity.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtil.getNavigationBarHeight(Withdraw2Activity.this));

    }
}
