/*
 * Lists the pay methods passed in for an existing order and opens the matching payment screen when
 * one is tapped. onCreate reads orderId, realAmt, tckAmt and payList from the intent and binds
 * payList to the RecyclerView through QuickAdapter. A tap stores the chosen map in pay and runs
 * ButtonTask; for the weixin_scan and qq_scan channels it first places the order to get a QR code.
 * Its onPostExecute then chooses a target by linkUrl first, then channelPaymentType, then
 * saoMaPayChannel. The "OC" type goes through OTCTask, which places the order and opens the
 * returned redirect URL. Both tasks send code "0008" to relogin.
 */
package com.selnovex.celue.money;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.PayJson;
import com.selnovex.celue.main.WebView2Activity;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.util.MsgUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Recharge2Activity extends AppCompatActivity {
	ActionBar actionBar;
	
	/**
	 * 下拉刷新
	 */
	private SmartRefreshLayout refreshLayout;
	private RecyclerView payMethodRecycler;
	QuickAdapter mAdapter;
	/**
	 * The empty list is only an initial value; onCreate replaces it with the list deserialized
	 * from the "payList" extra.
	 */
	public List<Map<String, String>> payList = new ArrayList<Map<String, String>>();
	
	public String orderId;//订单编号
	public String realAmt;//充值金额
	public String tckAmt;
	/**
	 * The selected pay method, shared by ButtonTask and OTCTask; set on each tap before any task
	 * starts.
	 */
	Map<String, String> pay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge2);
		orderId = getIntent().getStringExtra("orderId");
		realAmt = getIntent().getStringExtra("realAmt");
		tckAmt = getIntent().getStringExtra("tckAmt");
		payList = (List<Map<String, String>>) getIntent().getSerializableExtra("payList");
		actionBar = new ActionBar(this);
		
		findView();
		initData();
		MainActivity.appMap.put("Recharge2Activity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("Recharge2Activity");
	}

	private void findView() {
		actionBar.getTitle().setText("充值订单");
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		payMethodRecycler = (RecyclerView) findViewById(R.id.recyclerviewgoods);
	}

	public void initData() {
		mAdapter = new QuickAdapter();
		payMethodRecycler.setLayoutManager(new LinearLayoutManager(this));
		payMethodRecycler.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// position indexes payList directly, which holds because replaceData bound the
				// same list in the same order.
				pay = payList.get(position);
				// At most one ButtonTask runs at a time; a tap while one is active starts no new
				// task.
				if (buttonTask == null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
					buttonTask = new ButtonTask();
					buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		mAdapter.replaceData(payList);
		mAdapter.notifyDataSetChanged();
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

	ButtonTask buttonTask;
	private class ButtonTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		
		@Override
		protected String doInBackground(Void... params) {
			// Stays "intent" for channels other than weixin_scan and qq_scan, so those skip the
			// network call and go straight to the routing in onPostExecute.
			String data = "intent";
			// The scan channels show the order's QR code, which T005 returns.
			if ("weixin_scan".equals(pay.get("saoMaPayChannel")) || "qq_scan".equals(pay.get("saoMaPayChannel"))) {
				JsonReData returnMsg = PayJson.rechargeOrder("", orderId, realAmt, pay.get("channelPaymentType"), pay.get("saoMaPayChannel"));
				if (returnMsg.isSuss()) {
					// Stored on the activity so onPostExecute can pass it to WXPayActivity.
					qrCode = returnMsg.getData("qrCode");
				} else if ("0008".equals(returnMsg.getRespCode())) {
					errormsg = returnMsg.getRespMsg();
					data = "login";
				} else {
					data = returnMsg.getRespMsg();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(Recharge2Activity.this, errormsg);
			} else if ("intent".equals(result)) {
				if ("ssonline://thirdpay".equals(pay.get("linkUrl"))){
					Intent intent = new Intent(Recharge2Activity.this, SanPayActivity.class);
					startActivity(intent);
				}else if("ssonline://alipay/bank".equals(pay.get("linkUrl"))){
					Intent intent = new Intent(Recharge2Activity.this, AliBankActivity.class);
					startActivity(intent);
				}else{
					// "NB" loads the item's own linkUrl in WebViewActivity without placing the
					// order here.
					if ("NB".equals(pay.get("channelPaymentType"))) {
						Intent intent = new Intent(Recharge2Activity.this, WebViewActivity.class);
						intent.putExtra("url", pay.get("linkUrl"));
						startActivity(intent);
					}else if ("OC".equals(pay.get("channelPaymentType"))) {
						// "OC" needs a server-issued redirect URL, so it starts OTCTask, with the
						// same single-task guard used for ButtonTask, instead of opening a screen
						// directly.
						if (otcTask == null || otcTask.getStatus() == Status.FINISHED) {
							otcTask = new OTCTask();
							otcTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						
					}else if ("weixin_scan".equals(pay.get("saoMaPayChannel"))) {						
						Intent intent = new Intent(Recharge2Activity.this, WXPayActivity.class);
						intent.putExtra("qrCode", qrCode);
						intent.putExtra("realAmt", realAmt);
						startActivity(intent);					
					}else if ("alipay_scan".equals(pay.get("saoMaPayChannel"))) {
						
						Intent intent = new Intent(Recharge2Activity.this, WebViewActivity.class);
						intent.putExtra("url", pay.get("linkUrl"));
						startActivity(intent);						
					}else if ("qq_scan".equals(pay.get("saoMaPayChannel"))) {						
						Intent intent = new Intent(Recharge2Activity.this, WXPayActivity.class);
						intent.putExtra("qrCode", qrCode);
						intent.putExtra("realAmt", realAmt);
						// QQ scans reuse WXPayActivity; only the extra "type" = "qq" tells them
						// apart.
						intent.putExtra("type","qq");
						startActivity(intent);					
					}else {
						// Any pay method not matched above opens its linkUrl in WebView2Activity.
						Intent intent = new Intent(Recharge2Activity.this, WebView2Activity.class);
						intent.putExtra("url", pay.get("linkUrl"));
						startActivity(intent);
					}
				}				
			} else {
				MsgUtil.sendToast(Recharge2Activity.this, "error", result);
			}
		}
	}

	OTCTask otcTask;
	String redirectUrl;
	String qrCode;
	Map<String, Object> redirectParas;
	private class OTCTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		/**
		 * Shadows the activity's redirectUrl field, so onPostExecute reads the value set by this
		 * task's own doInBackground.
		 */
		String redirectUrl;
		@Override
		protected String doInBackground(Void... params) {
			String data = "intent";
			// The same order call as the scan channels in ButtonTask, but this path reads
			// "redirectUrl" from the response instead of "qrCode".
			JsonReData returnMsg = PayJson.rechargeOrder("", orderId,realAmt,pay.get("channelPaymentType"),pay.get("saoMaPayChannel"));
			if (returnMsg.isSuss()) {
				redirectUrl = returnMsg.getData("redirectUrl");
			} else if ("0008".equals(returnMsg.getRespCode())) {
				errormsg = returnMsg.getRespMsg();
				data = "login";
			} else {
				data = returnMsg.getRespMsg();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			if ("login".equals(result)) {
				MainActivity.instance.relogin(Recharge2Activity.this, errormsg);
			} else if ("intent".equals(result)) {
				Intent i = new Intent(Recharge2Activity.this,WebViewActivity.class);
				i.putExtra("url", redirectUrl);
				startActivity(i);
			} else {
				MsgUtil.sendToast(Recharge2Activity.this, "error", result);
			}
		}
	}
	
	class QuickAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

		public QuickAdapter() {
			super(R.layout.item_payfunction);
		}
		
		@Override
		protected void convert(BaseViewHolder helper, Map<String, String> item) {
			// Each row shows the map's "title" and "subtitle" values.
			helper.setText(R.id.textView1, item.get("title"))
					.setText(R.id.textView2, item.get("subtitle"));
			
			// The icon loads only while MainActivity.instance exists; otherwise the row's
			// ImageView is left as it was.
			if (MainActivity.instance != null) {
				MainActivity.instance.displayImage(item.get("iconUrl"), (ImageView) helper.getView(R.id.imageView1));
			}
		}
	}
}
