/*
 * Shows one stock's live quote, its five-level order book and a form for placing a buy order,
 * inside a host page reached through MainActivity.instance.transactionFragment. After onCreateView
 * looks up the views and wires the listeners, refresh starts GetDataTask, which loads the stock,
 * the buy options and the order book off the main thread. Its onPostExecute calls showQuote and
 * then showBuyChoices, which builds the deposit and lever buttons and starts BuyCalculateTask;
 * that task's remap fills in the cost fields and supplies the quantity for the confirm dialog.
 * Pushed quotes come in through refreshWS, which patches stock and fivePriceMap in place and
 * redraws the quote. The fields stock, deposit, leverMultiple, remap and searchStocks are shared
 * by the tasks and the click handlers.
 */
package com.selnovex.celue.product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MyPagerAdapter;
import com.selnovex.celue.basic.XRadioGroup;
import com.selnovex.celue.json.DMJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.StockJson;
import com.selnovex.celue.main.WebViewActivity;
import com.selnovex.celue.model.Stock;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.user.NameVerifyActivity;
import com.selnovex.celue.util.CollapseAnimator;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MsgUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every view reference and every loaded value as a field. The background tasks assign stock,
 * remap, fivePriceMap and searchStocks directly from their worker threads, and their onPostExecute
 * methods read them back on the main thread.
 */
public class TransactionFragment11 extends Fragment {

    private View mView;
	private ImageView imageView;
	private EditText editText;
	private SmartRefreshLayout refreshLayout;
	private TextView textView21;
	private TextView textView7;
	private TextView textView18;
	private TextView textView22;
	private ImageView imageView2;
	private TextView textView19;
	private TextView textView20;
	private ImageView imageView7;
	/**
	 * The label of this view is also the expand/collapse state that its click handler tests in
	 * initData.
	 */
	private TextView textView23;
	private TabLayout homeTabLayout;
	private ViewPager homeViewpager;
	private TextView textView101;
	private TextView textView102;
	private TextView textView99;
	private TextView textView100;
	private TextView textView98;
	private TextView textView97;
	private TextView textView50;
	private TextView textView51;
	private TextView textView106;
	private TextView textView105;
	private TextView textView109;
	private TextView textView110;
	private TextView textView112;
	private TextView textView113;
	private TextView textView115;
	private TextView textView116;
	private TextView textView118;
	private TextView textView119;
	private TextView textView126;
	private TextView textView125;
	private TextView textView129;
	private TextView textView130;
	private TextView textView132;
	private TextView textView133;
	private TextView textView135;
	private TextView textView136;
	private TextView textView138;
	private TextView textView139;
	private TextView textView27;
	/**
	 * Holds the deposit buttons that showBuyChoices builds, while radiogroup2 holds the lever
	 * buttons; both are cleared and rebuilt on every successful load.
	 */
	private XRadioGroup radiogroup1;
	private TextView textView71;
	private TextView textView68;
	private TextView textView78;
	private XRadioGroup radiogroup2;
	private TextView textView96;
	private TextView textView95;
	private TextView textView92;
	private TextView textView93;
	private TextView textView65;
	private TextView textView94;
	private TextView textView90;
	private Button btnLogin;
	LinearLayout linearLayout1;
	LinearLayout linearLayout2;
	/**
	 * Panel for the search results. It is made visible only when a search returns at least one
	 * item, and hidden for input shorter than two characters or when a result is picked.
	 */
	private LinearLayout relativeLayout2;
	private RecyclerView recyclerviewGoods;

	/**
	 * Takes no arguments. The stock to show is not passed in; GetDataTask reads it from
	 * MainActivity.instance.transactionFragment.stockCode when it runs.
	 */
	public static TransactionFragment11 newInstance() {
        return new TransactionFragment11();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mView = inflater.inflate(R.layout.fragment_transaction11, container, false);
		// findView must come first, because initData attaches listeners to the views it looks up
		// and refresh returns early while refreshLayout is still null.
		findView(mView);

		initData();
		// Starts the first load as soon as the view exists, so the page fills without a pull
		// gesture.
		refresh();
		return mView;
	}

	/**
	 * Clears both selections so showBuyChoices falls back to the first deposit and lever buttons.
	 * Returns early until findView has run, since refreshLayout is null before the view exists.
	 * Only one GetDataTask runs at a time; a pull-to-refresh during a load just stops the spinner.
	 */
	public void refresh() {
		deposit = "";
		leverMultiple = "";
		if (refreshLayout==null)return;

		if (getDataTask==null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			refreshLayout.finishRefresh(0);
		}
	}

	/**
	 * Mirrors the lever buttons in radiogroup2. showBuyChoices clears and refills it whenever it
	 * rebuilds those buttons, and the deposit listener iterates over it.
	 */
	List<RadioButton> radioButtons = new ArrayList<>();

	/**
	 * mFragments and mTitles pair up by index for MyPagerAdapter: page 0 is the time-line chart
	 * and page 1 the K-line chart, as added in initData.
	 */
	ArrayList<Fragment> mFragments = new ArrayList<>();
	String[] mTitles = new String[]{"分时图", "K线图"};

    /**
     * Keys are sellPrice01..05, sellVolume01..05, buyPrice01..05 and buyVolume01..05, all holding
     * strings. GetDataTask replaces the whole map, while refreshWS overwrites single entries.
     */
    Map<String,String> fivePriceMap = new HashMap<>();
	
	boolean first = true;

	/**
	 * Wires every listener and the chart pager. It runs once per created view, after findView.
	 */
	private void initData() {
		textView23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding also calls refresh on both chart fragments, which initData creates
				// further down before any click can happen; collapsing refreshes nothing.
				if (textView23.getText().toString().equals("展开详情")){
					CollapseAnimator.expand(linearLayout1);
					textView23.setText("隐藏详情");

					stockTimeFragment.refresh();
					stockKLineFragment.refresh();
				}else{
					CollapseAnimator.collapse(linearLayout1);
					textView23.setText("展开详情");
				}
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: logged in, identity verified, deposit chosen, lever
				// chosen. The first one that fails shows a toast and stops, so the dialog opens
				// only when both selections are set. Identity counts as verified only when
				// getIdentitySt equals "1"; a null value fails the test because the constant is on
				// the left of equals.
				if (!FirstActivity.userstate) {
	                Intent intent = new Intent(MainActivity.instance, LoginActivity.class);
	                startActivity(intent);
	                MsgUtil.sendToast(getActivity(), "info", "请先登录");
	                return;
	            }
				//判断是否实名认证
				if (!"1".equals(FirstActivity.user.getIdentitySt())) {
					Intent intent = new Intent(getActivity(), NameVerifyActivity.class);
					intent.putExtra("source", "recharge");
		            startActivity(intent);
			        MsgUtil.sendToast(getActivity(), "info", "为了保障您的账户安全,请先进行实名认证");
					return;
				}
				
				if(deposit==null || deposit.equals("")){
					MsgUtil.sendToast(getActivity(), "info", "请选择点买金额");
					return;
				}
				if(leverMultiple==null || leverMultiple.equals("")){
					MsgUtil.sendToast(getActivity(), "info", "请选择保证金");
					return;
				}
				
				// The quantity comes from remap, the last BuyCalculateTask result for the current
				// selection; until one has succeeded there is nothing to confirm.
				if (remap == null)
					return;
				// The price handed to the dialog is the current trade price at the moment of the
				// click, while the quantity comes from the last calculation.
				DMConfirmDialog dialog = new DMConfirmDialog(getActivity(), stock.getStockName(), 
						stock.getStockCode(), leverMultiple, String.valueOf(remap.get("stockQuantity")),
						String.valueOf(stock.getTrade()), deposit);
				dialog.show();
			}
		});
		//加自选
		imageView7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one add/remove request runs at a time, and taps made while one is pending
				// are dropped. AddStockTask decides between add and remove from stock.getIsAdded.
				if(addStockTask== null || addStockTask.getStatus() == AsyncTask.Status.FINISHED){
					addStockTask = new AddStockTask();
					addStockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		stockTimeFragment = TimeLineChartFragment.newInstance();
		mFragments.add(stockTimeFragment);
		stockKLineFragment = KLineChartFragment.newInstance();
		mFragments.add(stockKLineFragment);

		// With only two pages, a limit of 2 keeps both chart fragments created whichever tab is
		// showing.
		homeViewpager.setOffscreenPageLimit(2);
		// Uses the child fragment manager because the chart pages are nested inside this fragment.
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), mFragments, mTitles);//用getChildFragmentManager
		homeViewpager.setAdapter(adapter);
		homeTabLayout.setupWithViewPager(homeViewpager);

		// The search box and the result list are wired only when the layout contains editText; in
		// that case the host page's own search is hidden.
		if (editText!=null){
			MainActivity.instance.transactionFragment.setSearchGone();

			editText.addTextChangedListener(new TextWatcher() {
	    		@Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

	    		@Override
	    		public void afterTextChanged(Editable s) {
					String stockCode = s.toString();
		    		// Input of fewer than two characters hides the results and sends no request.
		    		// For example, "6" hides the panel, while "60" starts a search.
		    		if(stockCode.length()<2){
		    			relativeLayout2.setVisibility(View.GONE);
		    			return;
		    		}
		    		
		    		// Every change that leaves two or more characters starts a new search with the
		    		// full current text, after cancelling an unfinished earlier one.
		    		if(searchStockTask!=null && searchStockTask.getStatus() != AsyncTask.Status.FINISHED){
		    			searchStockTask.cancel(true);
		    		}
		    		searchStockTask = new SearchStockTask();
		    		searchStockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stockCode);
		    	}
	    	});
	    	
	    	mAdapter=new QuickAdapter();
	        recyclerviewGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
	        recyclerviewGoods.setAdapter(mAdapter);
	        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
	            @Override
	            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
	            	// Picking a result switches MainActivity to page 2 and hands that code to
	            	// transactionFragment.refresh; this fragment does not load it directly.
	            	MainActivity.instance.setCurrentItem(2);
	            	Map<String,Object> map = searchStocks.get(position);
					MainActivity.instance.transactionFragment.refresh(map.get("stockCode").toString());

					//记录股票
					int index = -1;
					for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
						if (FirstActivity.historyStock.get(i).getStockCode().equals(map.get("stockCode").toString())) {
							index = i;
							break;
						}
					}
					if(index!=-1)FirstActivity.historyStock.remove(index);
					FirstActivity.historyStock.add(0, new Stock(map.get("stockName").toString(),
	            			map.get("stockCode").toString(),map.get("stockJianpin").toString()));
	            	
	            	// The "stock" preferences are rewritten whole. clear removes keys left over
	            	// from a longer earlier list, then each entry is stored under its index "0",
	            	// "1", and so on, as name, code and jianpin joined by "--wwj--". commit writes
	            	// synchronously on the main thread.
	            	SharedPreferences.Editor et = getActivity().getSharedPreferences("stock", Context.MODE_PRIVATE).edit();
					et.clear();
	            	for (int i=0;i<FirstActivity.historyStock.size();i++) {
	            		Stock stock = FirstActivity.historyStock.get(i);
	            		et.putString(String.valueOf(i), stock.getStockName()+"--wwj--"+
	            				stock.getStockCode()+"--wwj--"+stock.getStockJianpin());
	            	}
					et.commit();
					//记录搜索
	            	if(commitSearchTask== null || commitSearchTask.getStatus() == AsyncTask.Status.FINISHED){
	            		commitSearchTask = new CommitSearchTask();
	            		commitSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map.get("stockCode").toString());
	            	}
	            	//隐藏键盘
					View view1 = getActivity().getWindow().peekDecorView();
					if (view1 != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
					}
					relativeLayout2.setVisibility(View.GONE);
				}
	        });
		}


		// Pull-to-refresh goes through the host page with its current stockCode rather than
		// calling this fragment's refresh directly.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				MainActivity.instance.transactionFragment.refresh(MainActivity.instance.transactionFragment.stockCode);
			}
		});

		textView65.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
		    	// The agreement is passed as a path under the "url" extra, not as a full address.
		    	intent.putExtra("url", "/app/stock/agreement");
		    	startActivity(intent);
			}
		});
	}
	
	/**
	 * Draws the header, the day statistics and the order book from stock and fivePriceMap, so
	 * stock must already be loaded. It runs after each successful load and after each matching
	 * push in refreshWS.
	 */
	private void showQuote(){
		textView7.setText(stock.getStockName());
		textView19.setText(stock.getStockCode());
		textView22.setText(FormatUtil.formatMoney(stock.getTrade()));
		textView18.setText(FormatUtil.formatMoney(stock.getChange())+"    "
        		+FormatUtil.formatDouble(stock.getChangePercent())+"%");

		// textView21 is shown when the stock is marked not tradable (isTradable 0) or its status
		// is "P". textView20 is shown when the risk level is "H" or the stock is not in the
		// contracts pool.
		if(stock.getIsTradable()==0 || "P".equals(stock.getStockStatus()))
			textView21.setVisibility(View.VISIBLE);
		else
			textView21.setVisibility(View.GONE);
		
		if("H".equals(stock.getRiskLevel()) || stock.getInContractsPool()==0)
			textView20.setVisibility(View.VISIBLE);
		else
			textView20.setVisibility(View.GONE);

		// The icon follows isAdded. AddStockTask flips both the flag and the icon after a
		// successful request, without a reload.
		if (stock.getIsAdded()==1) {
			imageView7.setImageResource(R.drawable.shanchu);
        }else{
        	imageView7.setImageResource(R.drawable.zixuan);
        }

		// Directions 1, -1 and 0 each set the color of the price and change texts and the arrow.
		// Any other value leaves the previous colors and arrow as they were.
		if (stock.getChangeDirection() == 1) {
            textView22.setTextColor(Color.parseColor("#FF2D2C"));
            textView18.setTextColor(Color.parseColor("#FF2D2C"));
            imageView2.setImageResource(R.drawable.shangzhang);
            imageView2.setVisibility(View.VISIBLE);
        }else if (stock.getChangeDirection() == -1) {
            textView22.setTextColor(Color.parseColor("#10BB1F"));
            textView18.setTextColor(Color.parseColor("#10BB1F"));
            imageView2.setImageResource(R.drawable.xiadie);
            imageView2.setVisibility(View.VISIBLE);
        }else if (stock.getChangeDirection() == 0) {
        	imageView2.setVisibility(View.INVISIBLE);
            textView22.setTextColor(Color.parseColor("#666666"));
            textView18.setTextColor(Color.parseColor("#666666"));
        }

        textView97.setText("今开 " + FormatUtil.formatMoney(stock.getOpenPrice()));
        textView98.setText("最高 " + FormatUtil.formatMoney(stock.getHigh()));
        // A high or low of exactly 0 is shown as "---", overwriting the text set just above.
        if (stock.getHigh()==0)textView98.setText("最高 ---");
        textView100.setText("振幅 " + FormatUtil.formatDouble(stock.getAmplitude())+"%");
        textView99.setText("最低 " + FormatUtil.formatMoney(stock.getLow()));
        if (stock.getLow()==0)textView99.setText("最低 ---");
        textView102.setText("成交量 " + stock.getVolumeText());
        textView101.setText("成交额 " + stock.getAmountText());

		//五档行情
		if (fivePriceMap!=null){
			// Volumes are shown exactly as stored in the map, while prices go through formatMoney.
			textView125.setText(fivePriceMap.get("sellVolume01"));
			textView130.setText(fivePriceMap.get("sellVolume02"));
			textView133.setText(fivePriceMap.get("sellVolume03"));
			textView136.setText(fivePriceMap.get("sellVolume04"));
			textView139.setText(fivePriceMap.get("sellVolume05"));

			textView105.setText(fivePriceMap.get("buyVolume01"));
			textView110.setText(fivePriceMap.get("buyVolume02"));
			textView113.setText(fivePriceMap.get("buyVolume03"));
			textView116.setText(fivePriceMap.get("buyVolume04"));
			textView119.setText(fivePriceMap.get("buyVolume05"));

			textView126.setText(FormatUtil.formatMoney(fivePriceMap.get("sellPrice01")));
			textView129.setText(FormatUtil.formatMoney(fivePriceMap.get("sellPrice02")));
			textView132.setText(FormatUtil.formatMoney(fivePriceMap.get("sellPrice03")));
			textView135.setText(FormatUtil.formatMoney(fivePriceMap.get("sellPrice04")));
			textView138.setText(FormatUtil.formatMoney(fivePriceMap.get("sellPrice05")));

			textView106.setText(FormatUtil.formatMoney(fivePriceMap.get("buyPrice01")));
			textView109.setText(FormatUtil.formatMoney(fivePriceMap.get("buyPrice02")));
			textView112.setText(FormatUtil.formatMoney(fivePriceMap.get("buyPrice03")));
			textView115.setText(FormatUtil.formatMoney(fivePriceMap.get("buyPrice04")));
			textView118.setText(FormatUtil.formatMoney(fivePriceMap.get("buyPrice05")));

			// Runs after the prices are written, because setTextViewColor compares the formatted
			// text now in each view with the previous close.
			setTextViewColor(textView126);
			setTextViewColor(textView129);
			setTextViewColor(textView132);
			setTextViewColor(textView135);
			setTextViewColor(textView138);
			setTextViewColor(textView106);
			setTextViewColor(textView109);
			setTextViewColor(textView112);
			setTextViewColor(textView115);
			setTextViewColor(textView118);

			//买卖盘
			float sell = Float.valueOf(fivePriceMap.get("sellVolume01"))+Float.valueOf(fivePriceMap.get("sellVolume02"))
					+Float.valueOf(fivePriceMap.get("sellVolume03"))+Float.valueOf(fivePriceMap.get("sellVolume04"))
					+Float.valueOf(fivePriceMap.get("sellVolume05"));
			float whole = Float.valueOf(fivePriceMap.get("buyVolume01"))+Float.valueOf(fivePriceMap.get("buyVolume02"))
					+Float.valueOf(fivePriceMap.get("buyVolume03"))+Float.valueOf(fivePriceMap.get("buyVolume04"))
					+Float.valueOf(fivePriceMap.get("buyVolume05")) + sell;
			// sellPercent holds the sell-side share and buyPercent the rest. For example, sells totalling
			// 300 and buys 700 give whole 1000, sellPercent = 30 and buyPercent = 70. When whole is 0 the
			// bar stays at 50/50, which also avoids dividing by zero.
			int sellPercent=50;
			int buyPercent=50;
			if (whole!=0){
				// The sell share is rounded half up to a whole number and buy takes the remainder,
				// so the two always sum to 100. For example, sell 1 of whole 3 gives 33.33, so
				// sell is 33 and buy is 67.
				sellPercent = new BigDecimal(sell / whole *100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				buyPercent = 100 - sellPercent;
			}
			// Each percentage is also used as the layout weight of its bar, so the two bars split
			// the row width in the same proportion as the labels.
			textView50.setText(buyPercent+"%");
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView50.getLayoutParams();
			lp.weight = buyPercent;
			textView50.setLayoutParams(lp);
			textView51.setText(sellPercent+"%");
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) textView51.getLayoutParams();
			lp2.weight = sellPercent;
			textView51.setLayoutParams(lp2);
		}
	}
	/**
	 * Parses the view's current text as a number. If the text is not numeric, for example empty or
	 * "---", the exception is printed and the color stays unchanged. Above the formatted previous
	 * close gets the rise color, below gets the fall color, and equal gets the neutral color.
	 */
	private void setTextViewColor(TextView textView){
		float v;
		try {
			v = Float.valueOf(textView.getText().toString());
		}catch (Exception e){
			e.printStackTrace();
			return;
		}

		if (v > FormatUtil.formatMoney2(stock.getPreClose())) {
            textView.setTextColor(Color.parseColor("#FF2D2C"));
        }else if (v < FormatUtil.formatMoney2(stock.getPreClose())) {
            textView.setTextColor(Color.parseColor("#10BB1F"));
        }else{
        	textView.setTextColor(Color.parseColor("#666666"));
        }
	}
	/**
	 * Rebuilds the deposit and lever buttons from buyMoneyTicks and leverMultiples, applies a
	 * default selection when none is set, installs listeners that rerun the calculation, and
	 * finally starts a calculation for the current pair.
	 */
	private void showBuyChoices(){
		textView27.setText(remainingBuyTimes+"");
		//点买金额
		if (buyMoneyTicks!=null){
			radiogroup1.removeAllViews();
			// Deposit buttons go four to a row, each row a horizontal layout 36dp high, and k =
			// i*4+j picks the tick. With 8 ticks, row 0 holds ticks 0-3 and row 1 holds ticks 4-7.
			for (int i = 0; i < buyMoneyTicks.size()/4; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(36));
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

				for (int j = 0; j < 4; j++) {
					int k = i*4+j;
					if (k>=buyMoneyTicks.size())break;
					Map<String,Object> map = buyMoneyTicks.get(k);

					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
			        		0, DensityUtil.dp2px(25), 1);
					buttonParams.setMargins(DensityUtil.dp2px(9), DensityUtil.dp2px(10), DensityUtil.dp2px(9), 0);
					RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_amount, null);

		        	button.setText(map.get("amountText").toString());
					// The tag carries the raw amount, which becomes deposit, while the text shows
					// amountText.
					button.setTag(map.get("amount"));
					linearLayout.addView(button, buttonParams);
				}
				radiogroup1.addView(linearLayout, layoutParams);
			}

			// A default applies only when deposit is empty. refresh always clears it, so after
			// each reload the first button is checked and its tag becomes the deposit.
			if(deposit==null || deposit.equals("")){
				RadioButton radioButton = radiogroup1.getFirstRadioButton(radiogroup1);
				if (radioButton!=null){
					radiogroup1.check(radioButton.getId());
					deposit = String.valueOf(radioButton.getTag());
				}
			}
			// Picking another deposit cancels any unfinished calculation and starts a new one for
			// the new pair.
			radiogroup1.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
				@Override
	            public void onCheckedChanged(XRadioGroup group, int checkedId) {
					RadioButton rb = (RadioButton) group.findViewById(checkedId);
					deposit = String.valueOf(rb.getTag());
		    		for (RadioButton button : radioButtons) {
		        		String s = (String) button.getTag();
		        		float m = Float.valueOf(deposit)/Float.valueOf(s);
					    BigDecimal b = new BigDecimal(m);

						if (button.isSelected()) {
							leverMultiple = String.valueOf(button.getTag());
						}
		        	}
					
					if(buyCalculateTask!= null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED){
						buyCalculateTask.cancel(true);
					}
					buyCalculateTask = new BuyCalculateTask();
					buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            }
	        });

			// Lever buttons sit in one row of equal-weight cells, with text and tag both set to
			// the value as a string. They are rebuilt only inside the buyMoneyTicks check, so a
			// null buyMoneyTicks skips them too.
			if (leverMultiples!=null) {
				radiogroup2.removeAllViews();
				radioButtons.clear();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(25));
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

				for (int i = 0; i < leverMultiples.length; i++) {
					// This local variable shadows the leverMultiple field, so the loop does not
					// change the user's selection.
					String leverMultiple = String.valueOf(leverMultiples[i]);
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
							0, DensityUtil.dp2px(25), 1);
					buttonParams.setMargins(DensityUtil.dp2px(0), 0, DensityUtil.dp2px(10), 0);
					RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_amount, null);

					button.setText(""+leverMultiple);
					button.setTag(""+leverMultiple);
					linearLayout.addView(button, buttonParams);

					radioButtons.add(button);
				}
				radiogroup2.addView(linearLayout, layoutParams);
			}

			// Same default rule as for deposit: when no lever is chosen, the first button is
			// checked and its tag becomes leverMultiple.
			if(leverMultiple==null || leverMultiple.equals("")){
				RadioButton radioButton = radiogroup2.getFirstRadioButton(radiogroup2);
				if (radioButton!=null) {
					radiogroup2.check(radioButton.getId());
					leverMultiple = String.valueOf(radioButton.getTag());
				}
			}
			radiogroup2.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
				@Override
	            public void onCheckedChanged(XRadioGroup group, int checkedId) {
					RadioButton rb = (RadioButton) group.findViewById(checkedId);
					leverMultiple = String.valueOf(rb.getTag());
					
					if(buyCalculateTask!= null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED){
						buyCalculateTask.cancel(true);
					}
					buyCalculateTask = new BuyCalculateTask();
					buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            }
	        });
		}
		
		// Always ends by starting a calculation for the current deposit and lever, first
		// cancelling an unfinished one so that the latest selection decides remap.
		if(buyCalculateTask!= null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED){
			buyCalculateTask.cancel(true);
		}
		buyCalculateTask = new BuyCalculateTask();
		buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	/**
	 * Applies a pushed quote only when a stock is loaded and the pushed stockCode matches it;
	 * pushes for any other code are ignored. Fields are copied into the existing Stock object one
	 * by one.
	 */
	public void refreshWS(JSONObject jsonObject){
    	if (stock != null && stock.getStockCode().equals(jsonObject.get("stockCode"))){
            // Amount and volume arrive as floats and are cut to int by intValue; for example,
            // 1234.9 becomes 1234.
            stock.setAmount(jsonObject.getFloat("amount").intValue());
            stock.setAmountText(jsonObject.getString("amountText"));
            stock.setAmplitude(jsonObject.getDouble("amplitude"));
            stock.setChange(jsonObject.getDouble("change"));
            stock.setChangeDirection(jsonObject.getInteger("changeDirection"));
            stock.setChangePercent(jsonObject.getDouble("changePrecent"));
            stock.setClose(jsonObject.getFloat("close"));
            stock.setDeclineLimit(jsonObject.getFloat("declineLimit"));
            stock.setHigh(jsonObject.getDouble("high"));
            stock.setLow(jsonObject.getDouble("low"));
            stock.setOpenPrice(jsonObject.getFloat("openPrice"));
            stock.setSurgedLimit(jsonObject.getDouble("surgedLimit"));
            stock.setTrade(jsonObject.getDouble("trade"));
            stock.setTradeDate(jsonObject.getString("tradeDate"));
            stock.setTradeTime(jsonObject.getString("tradeTime"));
            stock.setVolume(jsonObject.getFloat("volume").intValue());
            stock.setVolumeText(jsonObject.getString("volumeText"));
            
            JSONArray ask = jsonObject.getJSONArray("ask");
            // Creates the map when it is null so that the puts below have somewhere to go.
            if (fivePriceMap==null)fivePriceMap=new HashMap<>();
            	// Only the first five levels are read. A shorter array leaves the older values of
            	// the remaining keys in the map. Entries from "ask" go to the sell* keys and
            	// entries from "bid" go to the buy* keys.
            	for (int i=1;i<=5&& i<=ask.size();i++) {
            		JSONObject jobj = ask.getJSONObject(i-1);
            		// Values are stored as strings because showQuote reads and parses
            		// fivePriceMap as strings.
            		fivePriceMap.put("sellPrice0"+i, String.valueOf(jobj.getDouble("price")));
            		fivePriceMap.put("sellVolume0"+i, String.valueOf(jobj.getDouble("volume")));
				}
            JSONArray bid = jsonObject.getJSONArray("bid");
        	// Bid levels are read the same way as the ask levels above, into the buy* keys.
        	for (int i=1;i<=5&& i<=bid.size();i++) {
				JSONObject jobj = bid.getJSONObject(i-1);
				fivePriceMap.put("buyPrice0"+i, String.valueOf(jobj.getDouble("price")));
        		fivePriceMap.put("buyVolume0"+i, String.valueOf(jobj.getDouble("volume")));
			}
        	
        	// Redraws the whole quote, order book included, after every accepted push.
        	showQuote();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Setting the field to null lets the next refresh start a new load at once instead of only
		// stopping the spinner.
		if (getDataTask !=null){
			getDataTask.cancel(true);
			getDataTask = null;
			// The cancelled load never reaches onPostExecute, so its spinner is finished here.
			refreshLayout.finishRefresh(0);
		}

		super.onStop();
	}
	
	/**
	 * Looks up every view by id. Ids missing from the layout leave their field null, and of these
	 * only editText is checked before use in initData.
	 */
	private void findView(View v) {
		imageView = (ImageView) v.findViewById(R.id.imageView);
		editText = (EditText) v.findViewById(R.id.editText);
		refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
		textView21 = (TextView) v.findViewById(R.id.textView21);
		textView7 = (TextView) v.findViewById(R.id.textView7);
		textView18 = (TextView) v.findViewById(R.id.textView18);
		textView22 = (TextView) v.findViewById(R.id.textView22);
		imageView2 = (ImageView) v.findViewById(R.id.imageView2);
		textView19 = (TextView) v.findViewById(R.id.textView19);
		textView20 = (TextView) v.findViewById(R.id.textView20);
		imageView7 = (ImageView) v.findViewById(R.id.imageView7);
		textView23 = (TextView) v.findViewById(R.id.textView23);
		homeTabLayout = (TabLayout) v.findViewById(R.id.home_tab_layout);
		homeViewpager = (ViewPager) v.findViewById(R.id.home_viewpager);
		textView101 = (TextView) v.findViewById(R.id.textView101);
		textView102 = (TextView) v.findViewById(R.id.textView102);
		textView99 = (TextView) v.findViewById(R.id.textView99);
		textView100 = (TextView) v.findViewById(R.id.textView100);
		textView98 = (TextView) v.findViewById(R.id.textView98);
		textView97 = (TextView) v.findViewById(R.id.textView97);
		textView50 = (TextView) v.findViewById(R.id.textView50);
		textView51 = (TextView) v.findViewById(R.id.textView51);
		textView106 = (TextView) v.findViewById(R.id.textView106);
		textView105 = (TextView) v.findViewById(R.id.textView105);
		textView109 = (TextView) v.findViewById(R.id.textView109);
		textView110 = (TextView) v.findViewById(R.id.textView110);
		textView112 = (TextView) v.findViewById(R.id.textView112);
		textView113 = (TextView) v.findViewById(R.id.textView113);
		textView115 = (TextView) v.findViewById(R.id.textView115);
		textView116 = (TextView) v.findViewById(R.id.textView116);
		textView118 = (TextView) v.findViewById(R.id.textView118);
		textView119 = (TextView) v.findViewById(R.id.textView119);
		textView126 = (TextView) v.findViewById(R.id.textView126);
		textView125 = (TextView) v.findViewById(R.id.textView125);
		textView129 = (TextView) v.findViewById(R.id.textView129);
		textView130 = (TextView) v.findViewById(R.id.textView130);
		textView132 = (TextView) v.findViewById(R.id.textView132);
		textView133 = (TextView) v.findViewById(R.id.textView133);
		textView135 = (TextView) v.findViewById(R.id.textView135);
		textView136 = (TextView) v.findViewById(R.id.textView136);
		textView138 = (TextView) v.findViewById(R.id.textView138);
		textView139 = (TextView) v.findViewById(R.id.textView139);
		textView27 = (TextView) v.findViewById(R.id.textView27);
		radiogroup1 = (XRadioGroup) v.findViewById(R.id.radiogroup1);
		textView71 = (TextView) v.findViewById(R.id.textView71);
		textView68 = (TextView) v.findViewById(R.id.textView68);
		textView78 = (TextView) v.findViewById(R.id.textView78);
		radiogroup2 = (XRadioGroup) v.findViewById(R.id.radiogroup2);
		textView96 = (TextView) v.findViewById(R.id.textView96);
		textView95 = (TextView) v.findViewById(R.id.textView95);
		textView92 = (TextView) v.findViewById(R.id.textView92);
		textView93 = (TextView) v.findViewById(R.id.textView93);
		textView65 = (TextView) v.findViewById(R.id.textView65);
		textView94 = (TextView) v.findViewById(R.id.textView94);
		textView90 = (TextView) v.findViewById(R.id.textView90);
		btnLogin = (Button) v.findViewById(R.id.btn_login);
		linearLayout1 = (LinearLayout) v.findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) v.findViewById(R.id.linearLayout2);
		relativeLayout2 = (LinearLayout) v.findViewById(R.id.relativeLayout2);
		recyclerviewGoods = (RecyclerView) v.findViewById(R.id.recyclerview_goods);
	}
	
	/**
	 * The load currently in flight, if any. refresh checks it before starting a new one, and
	 * onStop cancels and clears it.
	 */
	GetDataTask getDataTask;
	/**
	 * Loads the default data for the host page's stockCode and then the order book for the loaded
	 * stock, both off the main thread. It returns "intent" on success and "" when the first
	 * request fails.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			JsonReData jsonReData = DMJson.getDefaultStock(MainActivity.instance.transactionFragment.stockCode);
			if (jsonReData.isSuss()) {
				// Copies the stock, remainingBuyTimes, leverMultiples, deferredFeeDesc and
				// buyMoneyTicks entries of the reply into fields from the worker thread.
				Map<String, Object> map = (Map<String, Object>) jsonReData.getDefaultValue();
				stock = (Stock) map.get("stock");
				remainingBuyTimes = (String) map.get("remainingBuyTimes");
	            leverMultiples = (Integer[]) map.get("leverMultiples");
	            deferredFeeDesc = (String) map.get("deferredFeeDesc");
	            buyMoneyTicks = (List<Map>) map.get("buyMoneyTicks");

				// The second request uses the code of the stock just loaded, and its default value
				// replaces fivePriceMap whole.
				JsonReData jsonReData2 = StockJson.getFivePrice(stock.getStockCode());
				fivePriceMap = (Map<String, String>) jsonReData2.getDefaultValue();

				return "intent";
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The quote and buy form are redrawn only on success, but the spinner is finished in
			// both cases.
			if ("intent".equals(result)) {
				showQuote();
            	showBuyChoices();
			}
			refreshLayout.finishRefresh(0);
		}
	}
	
	BuyCalculateTask buyCalculateTask;
	/**
	 * Asks the server to compute an order for the stock code, lever and deposit. It sends nothing
	 * when either selection is empty, and the fields are left untouched when the request fails.
	 */
	private class BuyCalculateTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			if(leverMultiple==null || leverMultiple.equals("")) return "";
			if(deposit==null || deposit.equals("")) return "";
			
			JsonReData jsonReData = DMJson.buyCalculate(stock.getStockCode(), leverMultiple, deposit);
			// A calculation cancelled for a newer selection leaves remap alone.
			if (jsonReData.isSuss() && !isCancelled()) {
				remap = (Map<String, Object>) jsonReData.getDefaultValue();
				return "intent";
			}
			return jsonReData.getRespMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			if ("intent".equals(result)) {
				textView68.setText(FormatUtil.formatShou((Integer) remap.get("stockQuantity")));

				// capitalRate arrives as a fraction and is multiplied by 100 for display; for
				// example, 0.25 is shown as 25%.
				Float capitalRate = Float.valueOf(remap.get("capitalRate").toString())*100;

				textView71.setText(FormatUtil.formatFloat(capitalRate)+"%");
				textView78.setText(remap.get("stopLoss")+"");
            	textView95.setText(remap.get("serviceFee")+"元（含第一个交易日隔夜费）");
            	textView90.setText(remap.get("totalMoney")+"");
            	textView93.setText(remap.get("balance")+"");
            	// The balance row is shown only when logged in. INVISIBLE keeps its space in the
            	// layout, unlike GONE.
            	if (FirstActivity.userstate) {
					textView92.setVisibility(View.VISIBLE);
            		textView93.setVisibility(View.VISIBLE);
            		textView94.setVisibility(View.VISIBLE);
            	}else{
					textView92.setVisibility(View.INVISIBLE);
            		textView93.setVisibility(View.INVISIBLE);
            		textView94.setVisibility(View.INVISIBLE);
            	}
            }
		}
	}
	
	CommitSearchTask commitSearchTask;
	/**
	 * Reports a picked stock code to the server. Nothing is done with the reply in onPostExecute.
	 */
	private class CommitSearchTask extends AsyncTask<String, Void, String> {
		String stockCode;
		@Override
		protected String doInBackground(String... params) {
			stockCode = params[0];
			JsonReData jsonReData = StockJson.commitSearch(stockCode);
			if (jsonReData.isSuss()) {
				return "intent";
			}
			return jsonReData.getRespMsg();
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	AddStockTask addStockTask;
	/**
	 * Adds the stock to the watchlist or removes it, depending on isAdded. On success it flips the
	 * flag and the icon and refreshes optionalFragment; on failure it shows the server's message
	 * as a toast.
	 */
	private class AddStockTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			JsonReData jsonReData;
			if (1==stock.getIsAdded()) {
				jsonReData = StockJson.removeStock(stock.getStockCode());
            }else{
            	jsonReData = StockJson.addStock(stock.getStockCode());
            }
			if (jsonReData.isSuss()) {
				return "intent";
            }
			return jsonReData.getRespMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			if ("intent".equals(result)) {
				if (1==stock.getIsAdded()) {
					MsgUtil.sendToast(getActivity(), "info", "取消自选");
					imageView7.setImageResource(R.drawable.zixuan);
					stock.setIsAdded(0);
	            }else{
					MsgUtil.sendToast(getActivity(), "right", "加入自选");
					imageView7.setImageResource(R.drawable.shanchu);
	            	stock.setIsAdded(1);
	            }
				//自选页面立刻刷新
				MainActivity.instance.optionalFragment.refresh();
            }else{
            	MsgUtil.sendToast(getActivity(), "info", result);
            }
		}
	}
	
	SearchStockTask searchStockTask;
	/**
	 * Searches for the text passed as its first parameter. On success it replaces searchStocks and
	 * the adapter data; otherwise it shows the server's message.
	 */
	private class SearchStockTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			JsonReData jsonReData = StockJson.searchStockList(params[0]);
			// A search cancelled for newer input leaves the list alone.
			if (jsonReData.isSuss() && !isCancelled()) {
				searchStocks = (List<Map<String, Object>>) jsonReData.getDefaultValue();
				return "intent";
			}
			return jsonReData.getRespMsg();
		}

		@Override
		protected void onPostExecute(String result) {
			if ("intent".equals(result)) {
				// An empty result still replaces the list but leaves the panel's visibility as it
				// was.
				if(searchStocks.size()>0) relativeLayout2.setVisibility(View.VISIBLE);
        		mAdapter.replaceData(searchStocks);
				mAdapter.notifyDataSetChanged();
            }else{
            	MsgUtil.sendToast(getActivity(), "info", result);
            }
		}
	}

	LayoutInflater inflater;
	/**
	 * Written by SearchStockTask and read by position in the item click handler, so positions
	 * follow the last completed search.
	 */
	List<Map<String, Object>> searchStocks = new ArrayList<>();
    private QuickAdapter mAdapter;
    /**
     * Binds one search result per row, putting stockName, stockCode and stockJianpin into
     * textView1 to textView3. Each map must hold all three keys.
     */
    class QuickAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_searchline2);
        }

        @Override
        protected void convert(BaseViewHolder helper, Map<String, Object> item) {
            helper.setText(R.id.textView1, item.get("stockName").toString())
            		.setText(R.id.textView2, item.get("stockCode").toString())
                    .setText(R.id.textView3, item.get("stockJianpin").toString());
        }
    }

    /**
     * Both chart fragments are created in initData and refreshed by the expand toggle.
     */
    public KLineChartFragment stockKLineFragment;
    public TimeLineChartFragment stockTimeFragment;
    
    Stock stock;// 股票
	private String remainingBuyTimes;// 今日剩余可买时间
	Integer[] leverMultiples;// 杠杆倍数
	/**
	 * An empty string means no lever is chosen. refresh resets it, and showBuyChoices or the lever
	 * listener sets it.
	 */
	String leverMultiple = "";// 用户选择的杠杆倍数 
	private String deferredFeeDesc;// 延时费说明
	List<Map> buyMoneyTicks;// 点买金额
	/**
	 * An empty string means no deposit is chosen. It is reset by refresh, and the value comes from
	 * a deposit button's tag.
	 */
	String deposit = "";// 用户选择的点买金额
	/**
	 * Null until the first successful calculation. The keys read from it are stockQuantity,
	 * capitalRate, stopLoss, serviceFee, totalMoney and balance.
	 */
	Map<String, Object> remap;//点买试算结果集
	
}
