/*
 * A container screen that adds the settled-contracts fragment once into contract_container. It
 * registers itself in MainActivity.appMap under its class name and removes that entry in
 * onDestroy. It also reports resume and pause to the analytics agent. It holds no data of its own.
 */
package com.selnovex.celue.money;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.product.TransactionFragment23;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的合约: hosts the settled-contracts list (TransactionFragment23) under the header.
 */
public class ContractActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        actionBar = new ActionBar(this);
        // The fragment loads its own list (autoRefresh in onCreateView), so nothing else is needed here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contract_container, TransactionFragment23.newInstance())
                    .commit();
        }
        // The entry lets other screens look this activity up by name; onDestroy removes it so no
        // stale instance stays reachable.
        MainActivity.appMap.put("ContractActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("ContractActivity");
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
