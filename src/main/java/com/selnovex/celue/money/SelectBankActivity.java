/*
 * Lets the user pick one bank from a three-column grid of supported banks and submits a recharge
 * order for it. onCreate reads the order extras, builds the grid, and starts GetDataTask to fetch
 * the bank list, which fills the adapter back on the UI thread. Tapping a tile marks it selected
 * and records its id in bankId; the pay button re-reads the selection from the tiles and runs
 * ButtonTask, which places the order and opens the returned redirect as a view intent. Both tasks
 * send response code "0008" to relogin and toast other failures as errors.
 */
package com.selnovex.celue.money;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.BankJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.PayJson;
import com.selnovex.celue.model.BankSupport;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectBankActivity extends AppCompatActivity{
    String orderId;
    String realAmt;
    String channelPaymentType;
    String saoMaPayChannel;
    private ActionBar actionBar;

    /**
     * Empty string means no bank is chosen; tile clicks and the pay button write it on the UI
     * thread, and ButtonTask reads it on a background thread.
     */
    String bankId = "";
    String redirectUrl;
    Map<String,Object> redirectParas;
    /**
     * Every ImageView bound by convert is appended here; tile clicks clear selection across all of
     * them and the pay button scans them for the selected one.
     */
    List<ImageView> radioButtons = new ArrayList<>();

    private RelativeLayout relativeLayout1;
    private View line1;
    private TextView textView1;
    private TextView textView2;
    private View line2;
    private RelativeLayout relativeLayout2;
    private TextView tvPassword2;
    private RecyclerView bankRecycler;
    private Button payButton;
    GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbank);

        // All four extras are passed unchanged to PayJson.rechargeOrder, and realAmt is also shown
        // as the amount label.
        orderId = getIntent().getStringExtra("orderId");
        realAmt = getIntent().getStringExtra("realAmt");
        channelPaymentType = getIntent().getStringExtra("channelPaymentType");
        saoMaPayChannel = getIntent().getStringExtra("saoMaPayChannel");

        findview();
        initdata();

        // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
        // queuing behind them on the serial default.
        new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Registered under a fixed key for the activity's lifetime; onDestroy removes the same
        // key.
        MainActivity.appMap.put("SelectBankActivity",this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MainActivity.appMap.remove("SelectBankActivity");
    }

    private void findview() {
        actionBar = new ActionBar(this);
        actionBar.getTitle().setText("选择银行卡");

        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        line1 = findViewById(R.id.line1);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        line2 = findViewById(R.id.line2);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        tvPassword2 = (TextView) findViewById(R.id.tv_password2);
        bankRecycler = (RecyclerView) findViewById(R.id.recyclerview_goods);
        payButton = (Button) findViewById(R.id.btn_login);
    }

    //需要外部传进来realAmt的值。
    private void initdata() {
        textView2.setText(realAmt + "元");
        // The adapter must exist before GetDataTask's onPostExecute calls replaceData, which holds
        // because initdata runs before the task is started in onCreate.
        mAdapter = new QuickAdapter();
        //设置布局管理器
        gridLayoutManager = new GridLayoutManager(this, 3);
        bankRecycler.setLayoutManager(gridLayoutManager);
        //设置adapter
        bankRecycler.setAdapter(mAdapter);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets and rebuilds the choice from the tiles' selected state, using the bank id
                // stored as each tile's tag; if several were selected, the last one in the list
                // wins.
                bankId = "";
                for (ImageView imageView : radioButtons) {
                    if(imageView.isSelected()) {
                        bankId = (String) imageView.getTag();
                    }
                }
                // With no selected tile an info toast is shown and no order request is made.
                if("".equals(bankId)) {
                    MsgUtil.sendToast(SelectBankActivity.this, "info", "请选择一张银行卡");
                    return;
                }

                // A new order task starts only when none exists or the previous one has finished,
                // so taps while a request is pending do not submit it again.
                if(buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
                    buttonTask = new ButtonTask();
                    buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

    }

    ButtonTask buttonTask;
    /**
     * Returns a marker for onPostExecute: "intent" on success, "login" for response code "0008",
     * and otherwise the server message, which is shown as an error toast.
     */
    private class ButtonTask extends AsyncTask<Void,Void,String> {
        String errormsg;

        @Override
        protected String doInBackground(Void... params) {
            JsonReData jsonReData = PayJson.rechargeOrder(bankId, orderId,realAmt,channelPaymentType,saoMaPayChannel);
            if(jsonReData.isSuss()) {
                // The redirect parameters and URL are kept in activity fields so onPostExecute can
                // read them on the UI thread.
                redirectParas = (Map<String, Object>) jsonReData.getDefaultValue();
                redirectUrl = jsonReData.getData("redirectUrl");
                return "intent";
            }

            if("0008".equals(jsonReData.getRespCode())) {
                errormsg = jsonReData.getRespMsg();
                return "login";
            }
            return jsonReData.getRespMsg();
        }

        @Override
        protected void onPostExecute(String s) {
            if("login".equals(s)) {
                MainActivity.instance.relogin(SelectBankActivity.this,errormsg);
            } else if ("intent".equals(s)) {
                // Builds the browser URL from a fixed gateway address plus redirectUrl, then
                // appends each parameter as &key=value in map iteration order; for example
                // parameters {a=1, b=2} add "&a=1&b=2" after the redirect URL.
                String url = "https://pay-gateway.example:41080/webSitePay?myurl=" + redirectUrl;
                if(redirectParas != null) {
                    for(Map.Entry<String,Object> entry : redirectParas.entrySet()) {
                        url += "&" + entry.getKey() + "=" + entry.getValue();
                    }
                }

                Uri uri = Uri.parse(url);
                // ACTION_VIEW hands the URL to whichever installed app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                SelectBankActivity.this.startActivity(intent);
            } else {
                MsgUtil.sendToast(SelectBankActivity.this,"error",s);
            }
        }
    }

    List<BankSupport> bankSupportList;
    private class GetDataTask extends AsyncTask<Void,Void,String> {
        String errormsg;

        @Override
        protected String doInBackground(Void... params) {
            JsonReData jsonReData = BankJson.getBankSupportList("D");
            if(jsonReData.isSuss()) {
                // On success the returned list is stored in a field and applied to the adapter in
                // onPostExecute on the UI thread.
                bankSupportList = (List<BankSupport>) jsonReData.getDefaultValue();
                return "intent";
            }
            if("0008".equals(jsonReData.getRespCode())) {
                errormsg = jsonReData.getRespMsg();
                return "login";
            }
            return jsonReData.getRespMsg();
        }

        @Override
        protected void onPostExecute(String s) {
            if("login".equals(s)) {
                MainActivity.instance.relogin(SelectBankActivity.this,errormsg);
            } else if ("intent".equals(s)) {
                // replaceData swaps in the whole fetched list, so the grid shows exactly the
                // latest response.
                mAdapter.replaceData(bankSupportList);
                mAdapter.notifyDataSetChanged();
            } else {
                MsgUtil.sendToast(SelectBankActivity.this,"error",s);
            }
        }
    }

    private QuickAdapter mAdapter;
    class QuickAdapter extends BaseQuickAdapter<BankSupport,BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_selectbank2);
        }

        @Override
        protected void convert(BaseViewHolder helper, final BankSupport bankSupport) {
            final ImageView imageView = (ImageView) helper.getView(R.id.imageView1);
            radioButtons.add(imageView);

            // Each logo comes from the app assets by lowercased bank id; an id of "ABC" loads
            // bglogo/abc.png.
            MainActivity.instance.displayImage("file:///android_asset/bglogo/"+bankSupport.getBankId().toLowerCase()+".png",imageView);
            // A recycled tile shows as selected only when it is bound to the chosen bank.
            imageView.setSelected(bankSupport.getBankId().equals(bankId));
            // The pay button reads this tag back as the bank id of the selected tile.
            imageView.setTag(bankSupport.getBankId());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every tile before selecting this one keeps the grid single-choice,
                    // like a radio group.
                    for (ImageView imageView1 : radioButtons) {
                        imageView1.setSelected(false);
                    }
                    imageView.setSelected(true);
                    bankId = bankSupport.getBankId();
                }
            });
        }

    };


    @Override
    protected void onResume() {
        super.onResume();

        // Starts the analytics session for this screen, paired with MobclickAgent.onPause in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
