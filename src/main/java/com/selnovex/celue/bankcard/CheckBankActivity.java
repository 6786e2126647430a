/*
 * Shows the user's bound bank card, or an empty state with a button to add one. Each onResume
 * starts GetDataTask, which fetches the card list and keeps only its first card in bankcard.
 * onPostExecute then calls initData, which shows the card view or the empty state depending on
 * whether a card exists. Adding a card first requires identity verification and a trade password,
 * then opens AddBankCardActivity1. Removing a card goes through the trade password popup, and
 * closing that popup reloads the list.
 */
package com.selnovex.celue.bankcard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.BankJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.model.BankCard;
import com.selnovex.celue.money.JYPwdActivity;
import com.selnovex.celue.user.NameVerifyActivity;
import com.selnovex.celue.util.DensityUtil;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckBankActivity extends AppCompatActivity{
	ActionBar actionBar;
	/**
	 * Set in onCreate and cleared in finish.
	 */
	public static CheckBankActivity instance;
	private ImageView imageView1,imageView2;
	private RelativeLayout relativeLayout1,relativeLayout2;
	private Button btnCancel;
	private TextView textView157,textView158,textView7,textView1,textView8,textView162,textView160,textView159,textView161;
	/**
	 * First card from the latest GetDataTask result, or null when the user has none. initData
	 * branches on it.
	 */
	BankCard bankcard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkbank);
		actionBar=new ActionBar(this);
		actionBar.getTitle().setText("我的银行卡");
		findView();
		instance=this;
		// Registered in MainActivity.appMap under the class name and removed in onDestroy.
		MainActivity.appMap.put("CheckBankActivity", this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("CheckBankActivity");
	}
	private void findView(){
		relativeLayout1=(RelativeLayout) findViewById(R.id.relativeLayout1);
		textView7=(TextView) findViewById(R.id.textView7);
		textView8=(TextView) findViewById(R.id.textView8);
		textView158=(TextView) findViewById(R.id.textView158);
		textView1=(TextView) findViewById(R.id.textView1);
		textView159=(TextView) findViewById(R.id.textView159);
		textView160=(TextView) findViewById(R.id.textView160);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		imageView1=(ImageView) findViewById(R.id.imageView1);
		imageView2=(ImageView) findViewById(R.id.imageView2);
		btnCancel=(Button) findViewById(R.id.btn_cancel);
		textView161=(TextView) findViewById(R.id.textView161);
		textView162=(TextView) findViewById(R.id.textView162);
		textView157=(TextView) findViewById(R.id.textView157);
	}
   /**
    * Opens the add-card screen with type "add". Because onResume reloads the list, a newly bound
    * card appears on return.
    */
   public void runbutton() {
	   Intent intent = new Intent(CheckBankActivity.this,AddBankCardActivity1.class);
	   intent.putExtra("type", "add");
	   startActivity(intent);
   }
	/**
	 * Called after every successful load, so each branch sets the visibility of both layouts and
	 * the second action. Listeners are replaced on each call.
	 */
	private void initData(){
		if(bankcard==null){
			actionBar.getFunction2().setVisibility(View.GONE);
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout2.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Identity must be verified (status "1") before the trade password is checked.
					// Each failed step opens its own screen and stops there.
					if (!"1".equals(FirstActivity.user.getIdentitySt())) {//实名认证
						Intent intent=new Intent(CheckBankActivity.this, NameVerifyActivity.class);
						intent.putExtra("source", "addbank");
						startActivity(intent);
						MsgUtil.sendToast(CheckBankActivity.this, "info", "为了保障您的账户安全,请先进行实名认证");
						return;
					}
					if (!"1".equals(FirstActivity.user.payPwdSt))//设置交易密码
					{
						Map<String, String> rm = new HashMap<String, String>();
						rm.put("type", "addbank");
						rm.put("source", "addbank");
						JYPwdActivity pw = new JYPwdActivity(CheckBankActivity.this,rm);// 实例化标准弹出框
						// 使得点击页面其它地方弹出框消失
						pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						// 设置透明度
						WindowManager.LayoutParams params = CheckBankActivity.this.getWindow().getAttributes();
						// Dims this window to half opacity while the password popup is open.
						params.alpha = 0.5f;
						CheckBankActivity.this.getWindow().setAttributes(params);
						pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						// 在底部显示
						pw.showAtLocation(CheckBankActivity.this.getWindow().getDecorView(),
								Gravity.BOTTOM, 0, DensityUtil.getNavigationBarHeight(CheckBankActivity.this));
						return;
					}
					runbutton();
				}
			});
		}
		else{
			relativeLayout1.setVisibility(View.VISIBLE);
			relativeLayout2.setVisibility(View.GONE);
			textView1.setText(bankcard.getCardNo());
			MainActivity.instance.displayImage("file:///android_asset/bank/"+bankcard.getBankId().toLowerCase()+".png", imageView1);
			textView8.setText(bankcard.getBankName());
			textView7.setText("持卡人  "+bankcard.getName());
			// 解绑: the trade password popup removes the card (M021)
			actionBar.getFunction2().setVisibility(View.VISIBLE);
			actionBar.getFunction2().setText("解绑");
			actionBar.getFunction2().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> rm = new HashMap<String, String>();
					rm.put("type", "removecard");
					// The popup receives the card's idcard value along with type "removecard".
					rm.put("idcard", bankcard.getIdCard());
					JYPwdActivity pw = new JYPwdActivity(CheckBankActivity.this, rm);
					pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// Once the popup closes (解绑成功 closes it) the screen shows the cards as they now are.
					pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Runs on every dismissal, including a plain close, which then redraws
							// the same card.
							new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
					pw.showAtLocation(CheckBankActivity.this.getWindow().getDecorView(),
							Gravity.BOTTOM, 0, DensityUtil.getNavigationBarHeight(CheckBankActivity.this));
				}
			});
		}
	}
	@Override
	public void finish() {
		super.finish();
		instance=null;
	}
	@Override
	protected void onResume() {
		// The list reloads on every resume, including the first one after onCreate, so returning
		// from the add screen shows the current card.
		new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... params) {
			JsonReData jsonReData = BankJson.getCardList();
			if (jsonReData.isSuss()) {
				List<BankCard> cardList=(List<BankCard>) jsonReData.getDefaultValue();
				// Only the first card is shown. An empty list means no card, also after a removal.
				bankcard=cardList!=null&&cardList.size()>0 ? cardList.get(0) : null;
				return "intent";
			} else {
				if("0008".equals(jsonReData.getRespCode())){
					errormsg=jsonReData.getRespMsg();
					return "login";
				}
				return jsonReData.getRespMsg();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if("login".equals(result)){
				// Response code 0008 sends the user to relogin with the server message.
				MainActivity.instance.relogin(CheckBankActivity.this, errormsg);
				return;
			}
			// Only a successful load redraws the screen. On failure the previous view stays and
			// the message is shown as a toast.
			if (result.equals("intent")) {
				initData();
			} else {
				MsgUtil.sendToast(CheckBankActivity.this, "error", result);
			}

		}
	}
}
