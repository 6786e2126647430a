/*
 * Screen for binding a bank card. It loads the supported banks in the background, lets the user
 * pick a bank and a province and city on wheel dialogs, then checks the typed fields and sends the
 * bind request. GetDataTask fills bankList, which the bank picker needs, so a tap before it
 * arrives only shows a wait toast. The pickers store their choices in bankId, cityCode and the
 * position fields, which ButtonTask later reads together with the text fields. ButtonTask returns
 * either a message to show or one of the words intent, login or setPayPwd, and onPostExecute acts
 * on that word: it closes the screen, starts relogin or opens the trade password popup.
 */
package com.selnovex.celue.bankcard;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.basic.wheelview.AddressData;
import com.selnovex.celue.basic.wheelview.BottomDialog;
import com.selnovex.celue.basic.wheelview.MyItem;
import com.selnovex.celue.basic.wheelview.WheelView;
import com.selnovex.celue.json.BankJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.model.BankSupport;
import com.selnovex.celue.money.JYPwdActivity;
import com.selnovex.celue.util.DensityUtil;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBankCardActivity1 extends AppCompatActivity {
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static AddBankCardActivity1 instance;
	ActionBar actionBar;
	private TextView nameEditText,bankEditText,cityEditText;
	private EditText bankcardEditText,mobileEditText,cardnameEditText;
	private RelativeLayout relativeLayout1,relativeLayout2,relativeLayout3,relativeLayout4,relativeLayout5;
	private Button bindButton;
	/**
	 * Key of the chosen city, set only by OK in the city dialog. While it is empty, ButtonTask
	 * refuses to send the request.
	 */
	private String cityCode="";
	private BottomDialog bottomDialog,bottomDialog2;
	private ImageView imageView1;
	ButtonTask buttonTask;
	/**
	 * Key of the bank confirmed on the bank wheel. It stays null until the user presses OK there,
	 * and ButtonTask checks it first.
	 */
	String bankId=null;
	String type;
	List<BankSupport> bankSupportList;
	/**
	 * Wheel items built by GetDataTask from bankSupportList. The list starts empty, and the bank
	 * picker treats an empty list as still loading.
	 */
	List<MyItem> bankList=new ArrayList<MyItem>();
	/**
	 * Wheel positions of the last confirmed province and city, used to reopen the city dialog
	 * where it was left.
	 */
	int provincePosition=0,cityPosition=0;
	AddressData address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbank1);
		type=getIntent().getStringExtra("type");//是否添加新卡
		actionBar=new ActionBar(this);
		nameEditText=(TextView) findViewById(R.id.nameEditText);
		imageView1=(ImageView) findViewById(R.id.imageView1);
		relativeLayout1=(RelativeLayout) findViewById(R.id.relativeLayout1);
		bankEditText=(TextView) findViewById(R.id.bankEditText);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		bankcardEditText=(EditText) findViewById(R.id.bankcardEditText);
		relativeLayout3=(RelativeLayout) findViewById(R.id.relativeLayout3);
		mobileEditText=(EditText) findViewById(R.id.confirmcard);
		relativeLayout4=(RelativeLayout) findViewById(R.id.relativeLayout4);
		cardnameEditText=(EditText) findViewById(R.id.cardnameEditText);
		relativeLayout5=(RelativeLayout) findViewById(R.id.relativeLayout5);
		cityEditText=(TextView) findViewById(R.id.cityEditText);
		bindButton=(Button) findViewById(R.id.btn_login);
		address=new AddressData();
		initData();
		instance=this;
		// Registered under the class name in MainActivity.appMap. onDestroy removes the entry, so
		// the map holds this screen only while it lives.
		MainActivity.appMap.put("AddBankCardActivity1", this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
		MainActivity.appMap.remove("AddBankCardActivity1");
	}
	private void initData() {
		actionBar.getTitle().setText("绑定银行卡");
		// The cardholder name comes from the logged-in user and cannot be typed here, which
		// matches the notice shown by imageView1.
		nameEditText.setText(FirstActivity.user.getName());
		// ButtonTask strips spaces from the card number, so any spacing in the field does not
		// count toward its length.
		bankcardEditText.addTextChangedListener(new MyWatcher(bankcardEditText));
		bindButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runbutton();
			}
		});
		imageView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final MessageDialog dialog=new MessageDialog(AddBankCardActivity1.this);
				dialog.setMessage("为了保障您的账户资金安全,该银行卡持卡人信息须与实名认证信息一致");
				dialog.setPositiveButton("确定", new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
					
				});
				dialog.show();

			}
		});
		
		relativeLayout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bankList stays empty until GetDataTask succeeds. If that load fails, the list
				// stays empty and every tap shows only this toast.
				if(bankList==null||bankList.size()==0){
					MsgUtil.sendToast(AddBankCardActivity1.this, "info", "请稍候");
					return;
				}
				// 获取需要在对话框中显示的视图对象
				View contentView = LayoutInflater.from(
						AddBankCardActivity1.this).inflate(
						R.layout.dialog_content_view, null);
				
                final WheelView wv=(WheelView) contentView.findViewById(R.id.wheel_view_wv);
                wv.setItems(bankList,0);
                TextView tvOk = (TextView)contentView. findViewById(R.id.tv_ok);
                TextView tvCancel = (TextView)contentView. findViewById(R.id.tv_cancel);
                tvOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Refers to the field bottomDialog, which holds the dialog created below
						// by the time the user can tap OK.
						bottomDialog.dismiss();
						bankEditText.setText(wv.getSelectedItem());
						bankId=wv.getSelectedKey();
					}
				});
                tvCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bottomDialog.dismiss();
					}
				});
      
				// If a picker is already open, the newly inflated view is dropped and nothing else
				// happens, so repeated taps cannot stack dialogs.
				if (bottomDialog != null && bottomDialog.isShowing())
				return;
				bottomDialog = new BottomDialog(AddBankCardActivity1.this, R.style.ActionSheetDialogStyle);
				bottomDialog.setContentView(contentView);
				bottomDialog.show();
				
			}
		});
		
		relativeLayout5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Key "0" gives the first-level areas, and each selected key gives the list for
				// the next wheel.
				if(address.getArea("0")==null||address.getArea("0").size()==0){
					MsgUtil.sendToast(AddBankCardActivity1.this, "info", "请稍候");
					return;
				}
				// 获取需要在对话框中显示的视图对象
				View contentView = LayoutInflater.from(
						AddBankCardActivity1.this).inflate(
						R.layout.dialog_select_city, null);
				
                final WheelView wv1=(WheelView) contentView.findViewById(R.id.wv1);
                final WheelView wv2=(WheelView) contentView.findViewById(R.id.wv2);
                final WheelView wv3=(WheelView) contentView.findViewById(R.id.wv3);
                // provincePosition and cityPosition reopen the wheels at the last confirmed
                // positions. They change only on OK, not on cancel.
                wv1.setItems(address.getArea("0"),provincePosition);
                // The city list depends on the province selected in wv1, so it must be filled
                // after wv1. Only two levels are picked, and wv3 is hidden.
                wv2.setItems(address.getArea(wv1.getSelectedKey()),cityPosition);
                wv3.setVisibility(View.GONE);

                //设置联动
                wv1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int selectedIndex, String item) {
                    	List<MyItem> list=address.getArea(wv1.getSelectedKey());
                        // Changing the province resets the city wheel to its first entry, so a
                        // city index from another province is never kept.
                        wv2.setItems(list,0);
                    }
                });
                
                TextView tvOk = (TextView)contentView. findViewById(R.id.tv_ok);
                TextView tvCancel = (TextView)contentView. findViewById(R.id.tv_cancel);
                tvOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bottomDialog2.dismiss();
						String city1=wv1.getSelectedItem();
						String city2=wv2.getSelectedItem();
						provincePosition=wv1.getSelectedPosition();
						cityPosition=wv2.getSelectedPosition();
						// Example: province item "P" and city item "C" give the shown text "P C",
						// while cityCode takes the city's key rather than its text.
						String city=city1+" "+city2;
						cityEditText.setText(city);
						cityCode=wv2.getSelectedKey();
					}
				});
                tvCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bottomDialog2.dismiss();
					}
				});
				if (bottomDialog2 != null && bottomDialog2.isShowing())
				return;
				bottomDialog2 = new BottomDialog(AddBankCardActivity1.this, R.style.ActionSheetDialogStyle);
				bottomDialog2.setContentView(contentView);
				bottomDialog2.show();
			}
		});
		// The bank list is loaded once per screen, not on each resume.
		new GetDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public void runbutton(){
		// Only one bind request runs at a time. Taps while a task is pending or running are
		// ignored.
		if(buttonTask==null||buttonTask.getStatus()==AsyncTask.Status.FINISHED){
			buttonTask=new ButtonTask();
			buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
		}
	}

	// 校验输入并绑定银行卡
	private class ButtonTask extends AsyncTask<String,String,String>{
		/**
		 * These fields are read when runbutton constructs the task on the UI thread, so
		 * doInBackground works on a copy of the inputs taken at tap time. Spaces are removed from
		 * the card number and the phone, so "1234 5678 9012 3456" becomes 16 digits and passes the
		 * 15-digit minimum.
		 */
		String errormsg,cardNo=bankcardEditText.getText().toString().replaceAll(" ", ""),mobile=mobileEditText.getText().toString().replaceAll(" ", ""),city=cityEditText.getText().toString(),openSubBankName=cardnameEditText.getText().toString();
		@Override
		protected String doInBackground(String... params) {
			// Checks run in order, and the first failure's message is returned and later shown as
			// an error toast. The server is called only when every check passes.
			if(bankId==null){
				return "请选择银行卡";
			}
			if(cardNo.equals("")){
				return "请输入银行卡号";
			}
			if(cardNo.length()<15){
				return "银行卡号太短";
			}
			// The reserved mobile must be exactly 11 characters after spaces are removed. The
			// characters are not checked to be digits.
			if(mobile.length()!=11){
				return "预留手机号码不正确";
			}
			if("".equals(city)){
				return "请选择开户地";
			}
			if(cityCode==null||cityCode.equals("")){
				return "请选择开户地";
			}
			if(openSubBankName.equals("")){
				return "请选择支行名称";
			}
			// A user without a trade password gets the password popup instead of a bind request.
			if (!"1".equals(FirstActivity.user.payPwdSt)) {
				return "setPayPwd";
			}
			// Network call made on the worker thread. bankId and cityCode are read directly from
			// the fields that the pickers set on the UI thread.
			JsonReData jsonReData=BankJson.confirmCardBind(bankId, cardNo, openSubBankName, cityCode, mobile);
			if(jsonReData.isSuss()){
				return "intent";
			}
			else{
				// Response code 0008 is routed to relogin with the server's message. Any other
				// failure returns that message for the toast.
				if("0008".equals(jsonReData.getRespCode())){
					errormsg=jsonReData.getRespMsg();
					return "login";
				}
				return jsonReData.getRespMsg();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// Sentinel words are checked before the toast branch, so they are never shown as text.
			if("login".equals(result)){
				MainActivity.instance.relogin(AddBankCardActivity1.this, errormsg);
				return;
			}
			if ("setPayPwd".equals(result)) {
				Map<String, String> rm = new HashMap<String, String>();
				rm.put("type", "addbankcard");
				rm.put("source", "addbankcard");
				// The map passes the type and source values "addbankcard" to the popup.
				JYPwdActivity pw = new JYPwdActivity(AddBankCardActivity1.this,
						rm);// 实例化标准弹出框
				// 使得点击页面其它地方弹出框消失
				pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// 设置透明度
				WindowManager.LayoutParams params = AddBankCardActivity1.this
						.getWindow().getAttributes();
				// Dims this window to half opacity while the popup is shown over it.
				params.alpha = 0.5f;
				AddBankCardActivity1.this.getWindow().setAttributes(params);
				pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// 在底部显示
				pw.showAtLocation(AddBankCardActivity1.this.getWindow()
						.getDecorView(), Gravity.BOTTOM, 0,
						DensityUtil.getNavigationBarHeight(AddBankCardActivity1.this));
				return;
			}
			if("intent".equals(result)){
				// A successful bind closes the screen.
				finish();
			}else{
				MsgUtil.sendToast(AddBankCardActivity1.this, "error", result);
			}
		}
	}
	/**
	 * Loads the supported banks and converts them to wheel items of bank id and bank name.
	 * bankSupportList keeps the full objects.
	 */
	private class GetDataTask extends AsyncTask<Void,Void,String>{
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			JsonReData jsonReData=BankJson.getBankSupportList("C");
			if(jsonReData.isSuss()){
				bankSupportList=(List<BankSupport>) jsonReData.getDefaultValue();
				// A new list is filled here and then put in place whole, so a tap on the UI thread
				// meanwhile sees the old list or the full new one.
				List<MyItem> items=new ArrayList<MyItem>();
				for(BankSupport b:bankSupportList){
					items.add(new MyItem(b.getBankId(), b.getBankName()));
				}
				bankList=items;
				return "intent";
			}
			else{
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
				MainActivity.instance.relogin(AddBankCardActivity1.this, errormsg);
				return;
			}
			// Success needs no UI work because the bank picker reads bankList only when tapped.
			if(!"intent".equals(result)) MsgUtil.sendToast(AddBankCardActivity1.this, "error", result);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's resume and pause calls are paired in onResume and onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
