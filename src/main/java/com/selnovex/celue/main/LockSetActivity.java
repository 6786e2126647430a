/*
 * Settings screen for the gesture lock. Checking the switch opens pattern setup, and unchecking it
 * opens verification with type "clean". The relativeLayout3 row opens verification with type
 * "update". onResume re-syncs the switch and row visibility from FirstActivity.lockon, while
 * settingByCode stops that sync from launching screens.
 */
package com.selnovex.celue.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class LockSetActivity extends AppCompatActivity {

    private Switch switch1;
    private RelativeLayout relativeLayout3;
    ActionBar actionBar;
    /**
     * Set only around the setChecked call in onResume.
     */
    private boolean settingByCode = false;//false:人为 true:代码触发

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockset);

        actionBar = new ActionBar(this);
        relativeLayout3 = (RelativeLayout) this.findViewById(R.id.relativeLayout3);
        switch1 = (Switch)this.findViewById(R.id.switch1);
        switch1.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made in onResume are ignored here, so re-syncing cannot reopen setup or
                // verification.
                if(settingByCode)
                    return;
                if(isChecked){
                    Intent intent = new Intent(LockSetActivity.this, Lock9ViewActivity.class);
                    intent.putExtra("buttonname", "取  消");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(LockSetActivity.this, Lock9ViewSetActivity.class);
                    intent.putExtra("type", "clean");
                    startActivity(intent);
                }
            }
        });

        relativeLayout3.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(LockSetActivity.this, Lock9ViewSetActivity.class);
                    intent.putExtra("type", "update");
                    startActivity(intent);
                }
            }
        );
    }

    @Override
    protected void onResume() {
        // Runs on every return from the launched screens, which may have changed lockon or been
        // cancelled. For example, if the user cancels setup, lockon is still false and the switch
        // flips back off. INVISIBLE hides the row but keeps its space in the layout.
        settingByCode = true;
        if(FirstActivity.lockon){
            switch1.setChecked(true);
            relativeLayout3.setVisibility(View.VISIBLE);
        }else{
            switch1.setChecked(false);
            relativeLayout3.setVisibility(View.INVISIBLE);
        }
        settingByCode = false;
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
