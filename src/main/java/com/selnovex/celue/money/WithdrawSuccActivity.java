/*
 * Ends the withdrawal flow by showing a result screen whose only exit is a "完成" action, and it
 * sets MyFragment.refresh when it is created. Every exit goes through the overridden finish, which
 * returns to the existing MainActivity and selects item 2.
 */
package com.selnovex.celue.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.main.MyFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class WithdrawSuccActivity extends Activity {
    ActionBar actionBar;
    String realAmt;
    Map<String,String> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawsucc);
        realAmt = getIntent().getStringExtra("realAmt");
        findView();
        initData();

        // Set once on creation, so the flag is raised even if the user leaves without pressing the
        // button.
        MyFragment.refresh=true;
    }

    private void findView(){
        actionBar=new ActionBar(this);
    }

    private void initData(){
        actionBar.getTitle().setText("提现结果");
        // Hiding the back arrow does not block the system back key, which still ends in the
        // overridden finish below.
        actionBar.getBack().setVisibility(View.INVISIBLE);
        actionBar.getFunction2().setVisibility(View.VISIBLE);
        actionBar.getFunction2().setText("完成");
        actionBar.getFunction2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        Intent intent = new Intent(WithdrawSuccActivity.this, MainActivity.class);
        // CLEAR_TOP removes every activity above MainActivity, including the withdrawal screens,
        // and SINGLE_TOP reuses that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Switches the existing MainActivity instance to item 2 before this screen closes.
        MainActivity.instance.setCurrentItem(2);
        super.finish();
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
