/*
 * Shows the sign-up confirmation with the back arrow hidden. As soon as it is created it toasts
 * success, starts Lock9ViewActivity and switches MainActivity to its first page, so the user meets
 * the gesture-lock setup first. Its own button only closes it.
 */
package com.selnovex.celue.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.main.Lock9ViewActivity;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

public class JoinSuccActivity extends Activity {

    Button button1;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinsucc);

        actionBar = new ActionBar(this);
        actionBar.getBack().setVisibility(View.INVISIBLE);
        actionBar.getTitle().setText("注册成功");

        button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        MsgUtil.sendToast(this, "right", "注册成功，请设置手势密码");

        // Because the lock screen is started from onCreate, it opens on top of this screen, and
        // the user comes back here when it finishes.
        Intent intent = new Intent(JoinSuccActivity.this, Lock9ViewActivity.class);
        intent.putExtra("buttonname", "跳  过");
        startActivity(intent);
        MainActivity.instance.setCurrentItem(0);

        // Kept in the shared map under its class name while alive; onDestroy removes the key.
        MainActivity.appMap.put("JoinSuccActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.appMap.remove("JoinSuccActivity");
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
