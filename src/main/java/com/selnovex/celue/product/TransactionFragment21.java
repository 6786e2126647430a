/*
 * Shows one stock's quote and five-level order book, lets the user search stocks and add or remove
 * the stock from a watchlist, and runs a buy form that ends in a confirmation dialog. refresh()
 * starts GetDataTask, which loads the stock detail and order book off the UI thread; its
 * onPostExecute then calls showQuote and showBuyChoices. showBuyChoices builds the deposit and
 * lever buttons and starts BuyCalculateTask, whose result is kept in remap. remap feeds the
 * summary views and the buy button's dialog. The fields stock, deposit, leverMultiple, remap and
 * fivePriceMap are shared between the UI thread and these background tasks, and refreshWS applies
 * pushed quote updates to the same stock and map. The stock code is always read from
 * MainActivity.instance.transactionFragment.stockCode, and onStop cancels an unfinished load that
 * onResume starts again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.nukc.amountview.AmountView;
import com.github.nukc.amountview.AmountView2;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.basic.MyPagerAdapter;
import com.selnovex.celue.basic.XRadioGroup;
import com.selnovex.celue.json.JCJson;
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
 * Takes no arguments; every piece of state lives in fields that the listeners, the AsyncTasks and
 * refreshWS read and write.
 */
public class TransactionFragment21 extends Fragment {

	/**
	 * The single detail load; refresh() starts a new one only when this is null or finished, and
	 * onStop sets it back to null.
	 */
	GetDataTask getDataTask;
	/** Set when onStop cancels a load that had not finished; onResume starts it again. */
	boolean loadCancelled;

	private TextView textView178;
	private TextView textView97, textView98, textView99, textView100, textView101, textView102, textView50, textView51;

	/**
	 * Buy side of the order book: showQuote puts buy volumes 1 to 5 into 105, 110, 113, 116, 119
	 * and buy prices into 106, 109, 112, 115, 118.
	 */
	private TextView textView106, textView105, textView109, textView110, textView112, textView113, textView115, textView116, textView118, textView119;
	/**
	 * Sell side, filled the same way: sell volumes into 125, 130, 133, 136, 139 and sell prices
	 * into 126, 129, 132, 135, 138.
	 */
	private TextView textView126, textView125, textView129, textView130, textView132, textView133, textView135, textView136, textView138, textView139;

	/**
	 * When title is checked, showQuote makes the order price follow the latest trade. When title2
	 * is checked, the direction sent is "L"; otherwise it is "M".
	 */
	RadioButton title, title2;

	private TextView textView27, textView77, textView80, textView90, textView17;
	private TextView textView92, textView93, textView94;
	/**
	 * radiogroup1 holds the deposit presets and radiogroup2 the lever multiples, both built at run
	 * time. radiogroup10's listener switches on R.id.title.
	 */
	private XRadioGroup radiogroup1, radiogroup2, radiogroup10;
	/**
	 * amountView holds the order price; it is disabled in findView and enabled only when the
	 * non-title option is chosen.
	 */
	private AmountView amountView;
	/**
	 * amountView2 holds the deposit amount, either typed in or copied from a checked preset
	 * button.
	 */
	private AmountView2 amountView2;
	private SmartRefreshLayout refreshLayout;
	private TabLayout homeTabLayout;
	private ViewPager homeViewpager;
	/**
	 * Both chart fragments are created in initData and refreshed each time the details panel is
	 * expanded.
	 */
	public KLineChartFragment stockKLineFragment;
	public TimeLineChartFragment stockTimeFragment;
	private Button btnLogin;
	private ImageView imageView2;
	private TextView textView7, textView18, textView22, textView19, textView20;
	private TextView textView21;
	LinearLayout linearLayout1;
	RelativeLayout relativeLayout1;
	private LinearLayout relativeLayout2;
	private ImageView imageView7;
	private TextView textView23;

	/**
	 * At most one calculation is wanted at a time: each input change cancels the running task and
	 * starts a new one.
	 */
	BuyCalculateTask buyCalculateTask;
	private TextView textView65;
	LayoutInflater inflater;

	/**
	 * Null until the first successful load, then replaced by each GetDataTask and changed in place
	 * by refreshWS and AddStockTask.
	 */
	Stock stock;
	private String remainingBuyTimes;
	private String deferredFeeDesc;
	/**
	 * One lever button is built per entry, with the number's text as both label and tag.
	 */
	Integer[] leverMultiples;
	/**
	 * String values under keys "sellPrice01".."sellPrice05", "sellVolume01".."sellVolume05" and
	 * the matching "buyPrice0n" and "buyVolume0n" keys.
	 */
	Map<String, String> fivePriceMap;
	/**
	 * The lever buttons from the latest rebuild, cleared and refilled by showBuyChoices.
	 */
	List<RadioButton> radioButtons = new ArrayList<>();

	private RecyclerView recyclerviewGoods;
	private QuickAdapter mAdapter;
	/**
	 * The search box; initData installs the search listener and the results adapter only when the
	 * layout contains this view.
	 */
	private EditText editText;

	public static TransactionFragment21 newInstance() {
		return new TransactionFragment21();
	}

	private View mView;
	ArrayList<Fragment> mFragments = new ArrayList<>();
	/**
	 * Tab titles, in the same order as mFragments: the time-line chart first, then the K-line
	 * chart.
	 */
	String[] mTitles = { "分时图", "K线图" };

	/**
	 * The order matters. findView must fill the view fields before initData attaches listeners to
	 * them, and refresh needs refreshLayout to be set or it returns without loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.inflater = inflater;
		mView = inflater.inflate(R.layout.fragment_transaction21, container, false);
		findView(mView);
		initData();
		refresh();
		return mView;
	}

	/**
	 * Does nothing before onCreateView has found refreshLayout, and it never runs two detail loads
	 * at once.
	 */
	public void refresh() {
		if (refreshLayout == null)
			return;
		// Clearing both selections makes showBuyChoices pick the first deposit and first lever
		// button again for the newly loaded stock.
		deposit = "";
		leverMultiple = "";
		// A null or finished task means no load is running, so a new one can start; the last
		// load's state is kept in getDataTask.
		if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// A load is already running and will finish the refresh itself, so here only the pull
			// spinner is stopped.
			refreshLayout.finishRefresh(0);
		}
	}

	private void initData() {
		// The label text doubles as the panel state: "展开详情" means collapsed, so a tap expands it
		// and refreshes both charts. Collapsing skips the refresh.
		textView23.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (textView23.getText().toString().equals("展开详情")) {
					CollapseAnimator.expand(linearLayout1);
					textView23.setText("隐藏详情");
					stockTimeFragment.refresh();
					stockKLineFragment.refresh();
				} else {
					CollapseAnimator.collapse(linearLayout1);
					textView23.setText("展开详情");
				}
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: a logged-in user, then identity status "1", then a
				// finished calculation in remap. Each failed check ends the click.
				if (!FirstActivity.userstate) {
					Intent intent = new Intent(MainActivity.instance, LoginActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(getActivity(), "info", "请先登录");
					return;
				}
				if (!"1".equals(FirstActivity.user.getIdentitySt())) {
					Intent intent = new Intent(getActivity(), NameVerifyActivity.class);
					intent.putExtra("source", "recharge");
					startActivity(intent);
					MsgUtil.sendToast(getActivity(), "info", "为了保障您的账户安全,请先进行实名认证");
					return;
				}
				// remap is null until a BuyCalculateTask has succeeded, so until then the tap has
				// no effect.
				if (remap == null)
					return;
				// 购买价格
				String amount = amountView.getText().toString();
				// 保证金
				deposit = amountView2.getText().toString();
				// 点买方向
				String direction = title2.isChecked() ? "L" : "M";
				if (deposit.equals("")) {
					MsgUtil.sendToast(getActivity(), "info", "请选择保证金");
					return;
				}
				// The deposit must parse as a whole number that is a multiple of 100 and at least
				// 100. "2000" passes; "2050" fails the modulus check (50); "0" passes the modulus
				// check but fails the minimum. "2000.0" or "abc" is rejected by the parse.
				int depositValue = 0;
				try {
					depositValue = Integer.valueOf(deposit);
				} catch (Exception e) {
					MsgUtil.sendToast(getActivity(), "info", "保证金输入异常");
					return;
				}
				if (depositValue % 100 > 0) {
					MsgUtil.sendToast(getActivity(), "info", "保证金必须为100的整数倍");
					return;
				}
				if (depositValue < 100) {
					MsgUtil.sendToast(getActivity(), "info", "保证金需大于100元");
					return;
				}
				if (deposit == null || deposit.equals("")) {
					MsgUtil.sendToast(getActivity(), "info", "请选择点买金额");
				}
				if (leverMultiple == null || leverMultiple.equals("")) {
					MsgUtil.sendToast(getActivity(), "info", "请选择保证金");
					return;
				}
				// Quantity and market value come from the last completed calculation in remap,
				// while lever, deposit, price and direction come from the current selections.
				JCConfirmDialog dialog = new JCConfirmDialog(getActivity(), stock.getStockName(), stock.getStockCode(), leverMultiple, remap.get("stockQuantity") + "", remap.get("stockValue") + "", deposit, amount, direction);
				dialog.show();
			}
		});

		imageView7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one add or remove request runs at a time; taps made while it runs are
				// ignored.
				if (addStockTask == null || addStockTask.getStatus() == AsyncTask.Status.FINISHED) {
					addStockTask = new AddStockTask();
					addStockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		amountView.addOnAmountChangeListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// cancel(true) marks the old task so its isCancelled check keeps its result out of
				// remap, and AsyncTask does not deliver a cancelled task's onPostExecute.
				if (buyCalculateTask != null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED) {
					buyCalculateTask.cancel(true);
				}
				buyCalculateTask = new BuyCalculateTask();
				buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		amountView2.addOnAmountChangeListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The preset buttons hold their amount in the tag, possibly as a decimal such as
				// 2000.0, so its whole-number text is compared. A typed amount that differs, an
				// emptied box included, unchecks the preset.
				RadioButton rb = (RadioButton) radiogroup1.findViewById(radiogroup1.getCheckedRadioButtonId());
				if (rb != null) {
					// Marks the typed box as selected, the opposite of what the preset listener
					// sets when a button is chosen.
					if (!String.valueOf(Float.valueOf(rb.getTag().toString()).intValue()).equals(amountView2.getText().toString())) {
						radiogroup1.clearCheck();
						amountView2.setSelected(true);
					}
				}

				if (buyCalculateTask != null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED) {
					buyCalculateTask.cancel(true);
				}
				buyCalculateTask = new BuyCalculateTask();
				buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		// mFragments must stay in step with mTitles, because the adapter pairs them by index.
		stockTimeFragment = TimeLineChartFragment.newInstance();
		mFragments.add(stockTimeFragment);
		stockKLineFragment = KLineChartFragment.newInstance();
		mFragments.add(stockKLineFragment);
		// A limit of 2 with two pages keeps both chart fragments alive, so the expand handler can
		// refresh the one that is not showing.
		homeViewpager.setOffscreenPageLimit(2);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), mFragments, mTitles);
		homeViewpager.setAdapter(myPagerAdapter);
		homeTabLayout.setupWithViewPager(homeViewpager);

		if (editText != null) {
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(final Editable s) {
					String content = s.toString();
					// With fewer than two characters the result panel is hidden and no request is
					// sent.
					if (s.length() < 2) {
						relativeLayout2.setVisibility(View.GONE);
						return;
					}
					// Newer input cancels the older search, so only the latest query can replace
					// searchStocks.
					if (searchStockTask != null) {
						if (searchStockTask.getStatus() != AsyncTask.Status.FINISHED)
							searchStockTask.cancel(true);
					}
					searchStockTask = new SearchStockTask();
					searchStockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content);
				}
			});

			mAdapter = new QuickAdapter();
			recyclerviewGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerviewGoods.setAdapter(mAdapter);
			mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					// Switches MainActivity to page 2 and reloads it with the chosen code. The
					// position indexes searchStocks, which is the list the adapter was last given.
					MainActivity.instance.setCurrentItem(2);
					Map map = searchStocks.get(position);
					MainActivity.instance.transactionFragment.refresh(map.get("stockCode").toString());

					// Moves the chosen stock to the front of the history and drops any earlier
					// entry with the same code, so each code appears once.
					int index = -1;
					for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
						if (FirstActivity.historyStock.get(i).getStockCode().equals(map.get("stockCode").toString())) {
							index = i;
							break;
						}
					}
					if (index != -1)
						FirstActivity.historyStock.remove(index);
					Stock historyStock = new Stock(map.get("stockName").toString(), map.get("stockCode").toString(), map.get("stockJianpin").toString());
					FirstActivity.historyStock.add(0, historyStock);
					// The saved history is rewritten in full, with list position as the key. For
					// example, the newest entry goes under "0" with name, code and jianpin joined
					// by "--wwj--"; commit writes it before the next step.
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("stock", Context.MODE_PRIVATE).edit();
					editor.clear();
					for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
						Stock stockitem = FirstActivity.historyStock.get(i);
						editor.putString(String.valueOf(i), stockitem.getStockName() + "--wwj--" + stockitem.getStockCode() + "--wwj--" + stockitem.getStockJianpin());
					}
					editor.commit();

					// The selection is reported only when no earlier report is still running;
					// otherwise this one is not sent.
					if (commitSearchTask == null || commitSearchTask.getStatus() == AsyncTask.Status.FINISHED) {
						commitSearchTask = new CommitSearchTask();
						commitSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map.get("stockCode").toString());
					}
					// Hides the soft keyboard only when the window already has a decor view.
					View view2 = getActivity().getWindow().peekDecorView();
					if (view2 != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view2.getWindowToken(), 0);
					}
					relativeLayout2.setVisibility(View.GONE);
				}
			});
		}

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Pull-to-refresh reloads through MainActivity's transactionFragment using its
				// current stockCode, not by calling refresh() here directly.
				MainActivity.instance.transactionFragment.refresh(MainActivity.instance.transactionFragment.stockCode);
			}

		});

		textView65.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// A relative path is passed under "url" to WebViewActivity.
				intent.putExtra("url", "/app/cfd/agreement");
				startActivity(intent);
			}
		});
	}

	CommitSearchTask commitSearchTask;

	/**
	 * Sends the chosen stock code to StockJson.commitSearch. onPostExecute takes no action on any
	 * result.
	 */
	private class CommitSearchTask extends AsyncTask<String, Void, String> {

		String stockCode;

		@Override
		protected String doInBackground(String... params) {
			stockCode = params[0];
			JsonReData jsonReData = StockJson.commitSearch(stockCode);
			if (jsonReData.isSuss()) {
				return "intent";
			} else {
				return jsonReData.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("intent")) {
			}
		}
	}

	/**
	 * Replaced as a whole by each successful search; the adapter rows and the item click both read
	 * it by position.
	 */
	List<Map<String, Object>> searchStocks = new ArrayList<>();
	SearchStockTask searchStockTask;

	private class SearchStockTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			JsonReData jsonReData = StockJson.searchStockList(params[0]);
			// A search cancelled for newer input leaves the list alone.
			if (jsonReData.isSuss() && !isCancelled()) {
				searchStocks = (List<Map<String, Object>>) jsonReData.getDefaultValue();
				return "intent";
			} else {
				return jsonReData.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result list does not show the panel but still clears the adapter. A failed
			// search shows the server's message.
			if (result.equals("intent")) {
				if (searchStocks.size() > 0)
					relativeLayout2.setVisibility(View.VISIBLE);
				mAdapter.replaceData(searchStocks);
				mAdapter.notifyDataSetChanged();
			} else {
				MsgUtil.sendToast(getActivity(), "info", result);
			}
		}
	}

	AddStockTask addStockTask;

	/**
	 * The stock's isAdded flag decides the request: 1 removes the stock from the watchlist,
	 * anything else adds it.
	 */
	private class AddStockTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			JsonReData jsonReData;
			if (1 == stock.getIsAdded()) {
				jsonReData = StockJson.removeStock(stock.getStockCode());
			} else {
				jsonReData = StockJson.addStock(stock.getStockCode());
			}
			if (jsonReData.isSuss()) {
				return "intent";
			} else {
				return jsonReData.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("intent")) {
				// The flag is read again before it is flipped, so the branch matches the request
				// that was sent. The icon and flag then switch, and the watchlist fragment
				// reloads.
				if (1 == stock.getIsAdded()) {
					MsgUtil.sendToast(getActivity(), "info", "取消自选");
					imageView7.setImageResource(R.drawable.zixuan);
					stock.setIsAdded(0);
				} else {
					MsgUtil.sendToast(getActivity(), "right", "加入自选");
					imageView7.setImageResource(R.drawable.shanchu);
					stock.setIsAdded(1);
				}
				MainActivity.instance.optionalFragment.refresh();
			} else {
				MsgUtil.sendToast(getActivity(), "info", result);
			}
		}
	}

	/**
	 * Reads the current price, deposit, direction and lever, asks the server for the order
	 * figures, and stores them in remap.
	 */
	private class BuyCalculateTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// 点买金额
			String amount = amountView.getText().toString();
			// 保证金
			deposit = amountView2.getText().toString();
			// 点买方向
			String direction = title2.isChecked() ? "L" : "M";
			// An empty, zero or unparsable price or deposit, or no lever, returns "" without a
			// request. For example, price "0" or deposit "" leaves the summary showing its
			// previous figures.
			try {
				if (amount.equals("") || Float.valueOf(amount) == 0) {
					return "";
				}
				if (deposit.equals("") || Integer.valueOf(deposit) == 0) {
					return "";
				}
				if (leverMultiple == null || leverMultiple.equals("")) {
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			JsonReData jsonReData = JCJson.buyCalculate(stock.getStockCode(), leverMultiple, deposit, direction, amount);
			if (jsonReData.isSuss() && !isCancelled()) {
				// remap is what the buy button later passes to the confirm dialog, so it always
				// holds the last successful calculation that was not cancelled for newer inputs.
				remap = (Map<String, Object>) jsonReData.getDefaultValue();
				return "intent";
			} else {
				return jsonReData.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a successful calculation updates the screen; a server message or an empty
			// result changes nothing. The balance rows are visible only while a user is logged in.
			if (result.equals("intent")) {
				textView77.setText(FormatUtil.formatShou((int) remap.get("stockQuantity")));
				textView80.setText(remap.get("stockValue") + "");
				textView178.setText(remap.get("stopLoss") + "");
				textView17.setText(remap.get("serviceFee") + "元（含第一个交易日隔夜费）");
				textView90.setText(remap.get("totalMoney") + "");
				textView93.setText(remap.get("balance") + "");

				if (FirstActivity.userstate) {
					textView92.setVisibility(View.VISIBLE);
					textView93.setVisibility(View.VISIBLE);
					textView94.setVisibility(View.VISIBLE);
				} else {
					textView92.setVisibility(View.INVISIBLE);
					textView93.setVisibility(View.INVISIBLE);
					textView94.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Loads the stock shown by MainActivity's transactionFragment, then its order book, and hands
	 * both to showQuote and showBuyChoices.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// 获取个股详情
			JsonReData jsonReData = JCJson.getDefaultStock(MainActivity.instance.transactionFragment.stockCode);
			if (jsonReData.isSuss()) {
				Map<String, Object> map = (Map<String, Object>) jsonReData.getDefaultValue();
				stock = (Stock) map.get("stock");
				remainingBuyTimes = (String) map.get("remainingBuyTimes");
				leverMultiples = (Integer[]) map.get("leverMultiples");
				deferredFeeDesc = (String) map.get("deferredFeeDesc");
				// These fields are read later by showBuyChoices on the UI thread.
				buyMoneyTicks = (List<Map>) map.get("buyMoneyTicks");

				// The order book request always uses the code of the stock just loaded, and its
				// result is stored as returned; showQuote skips the book when the map is null.
				JsonReData jsonReData2 = StockJson.getFivePrice(stock.getStockCode());
				fivePriceMap = (Map<String, String>) jsonReData2.getDefaultValue();
				return "intent";
			} else {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if ("intent".equals(result)) {
				showQuote();
				showBuyChoices();
			}
			// Runs on success and on failure, so the pull spinner always stops once a load ends.
			refreshLayout.finishRefresh(0);
		}
	}

	/**
	 * Draws the quote from stock and the order book from fivePriceMap. It runs after each load and
	 * after each pushed update.
	 */
	private void showQuote() {
		textView7.setText(stock.getStockName());
		textView19.setText(stock.getStockCode());
		textView22.setText(FormatUtil.formatMoney(stock.getTrade()));
		// With the "title" option checked, the order price follows the latest trade price, without
		// grouping commas, as the calculation and the order parse it. Otherwise the user's price
		// is left alone.
		if (title.isChecked())
			amountView.setText(FormatUtil.formatMoney(stock.getTrade()).replace(",", ""));
		textView18.setText(FormatUtil.formatMoney(stock.getChange()) + "    " + FormatUtil.formatDouble(stock.getChangePercent()) + "%");
		// The notice in textView21 shows when the stock is not tradable or its status is "P".
		// textView20 shows when the risk level is "H" or the stock is not in the contracts pool.
		if (stock.getIsTradable() == 0 || "P".equals(stock.getStockStatus())) {
			textView21.setVisibility(View.VISIBLE);
		} else {
			textView21.setVisibility(View.GONE);
		}

		if ("H".equals(stock.getRiskLevel()) || stock.getInContractsPool() == 0) {
			textView20.setVisibility(View.VISIBLE);
		} else {
			textView20.setVisibility(View.GONE);
		}

		if (stock.getIsAdded() == 1) {
			imageView7.setImageResource(R.drawable.shanchu);
		} else {
			imageView7.setImageResource(R.drawable.zixuan);
		}

		// The direction of change sets the color and arrow. Any value other than 1, -1 or 0 leaves
		// the colors and arrow from the last call.
		if (stock.getChangeDirection() == 1) {
			textView22.setTextColor(Color.parseColor("#FF2D2C"));
			textView18.setTextColor(Color.parseColor("#FF2D2C"));
			imageView2.setImageResource(R.drawable.shangzhang);
			imageView2.setVisibility(View.VISIBLE);
		} else if (stock.getChangeDirection() == -1) {
			textView22.setTextColor(Color.parseColor("#10BB1F"));
			textView18.setTextColor(Color.parseColor("#10BB1F"));
			imageView2.setImageResource(R.drawable.xiadie);
			imageView2.setVisibility(View.VISIBLE);
		} else if (stock.getChangeDirection() == 0) {
			imageView2.setVisibility(View.INVISIBLE);
			textView22.setTextColor(Color.parseColor("#666666"));
			textView18.setTextColor(Color.parseColor("#666666"));
		}

		textView97.setText("今开 " + FormatUtil.formatMoney(stock.getOpenPrice()));
		textView98.setText("最高 " + FormatUtil.formatMoney(stock.getHigh()));
		// A high or low of 0 is shown as dashes instead of a price.
		if (stock.getHigh() == 0)
			textView98.setText("最高 - - -");
		textView100.setText("振幅 " + FormatUtil.formatDouble(stock.getAmplitude()) + "%");
		textView99.setText("最低 " + FormatUtil.formatMoney(stock.getLow()));
		if (stock.getLow() == 0)
			textView99.setText("最低 - - -");
		textView102.setText("成交量 " + stock.getVolumeText());
		textView101.setText("成交额 " + stock.getAmountText());

		if (fivePriceMap == null)
			return;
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

		// Worked example: sell volumes sum to 300 and buy volumes to 700, so whole is 1000, sellP
		// is 30 and buyP is 70. With sell 1 and whole 8, 12.5 rounds half up to 13 and buy gets
		// 87.
		float sell = Float.valueOf(fivePriceMap.get("sellVolume01")) + Float.valueOf(fivePriceMap.get("sellVolume02")) + Float.valueOf(fivePriceMap.get("sellVolume03")) + Float.valueOf(fivePriceMap.get("sellVolume04"))
				+ Float.valueOf(fivePriceMap.get("sellVolume05"));
		// whole is the volume of both sides, buy and sell.
		float whole = Float.valueOf(fivePriceMap.get("buyVolume01")) + Float.valueOf(fivePriceMap.get("buyVolume02")) + Float.valueOf(fivePriceMap.get("buyVolume03")) + Float.valueOf(fivePriceMap.get("buyVolume04"))
				+ Float.valueOf(fivePriceMap.get("buyVolume05")) + sell;
		int sellP = 0;
		if (whole != 0) {
			sellP = new BigDecimal(sell / whole * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		} else {
			// An empty book, with both sides 0, is shown as an even 50/50 split.
			sellP = 50;
		}
		// buyP and sellP always add up to 100, so their layout weights split the bar width in
		// proportion.
		int buyP = 100 - sellP;
		textView50.setText(buyP + "%");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView50.getLayoutParams();
		params.weight = buyP;
		textView50.setLayoutParams(params);
		textView51.setText(sellP + "%");
		params = (LinearLayout.LayoutParams) textView51.getLayoutParams();
		params.weight = sellP;
		textView51.setLayoutParams(params);
	}

	/**
	 * Colors a price against the previous close, with both sides in the same money format (its
	 * grouping commas dropped, as in "1,643.93"). Text that does not parse leaves the color unchanged.
	 */
	private void setTextViewColor(TextView textView) {
		float snum;
		try {
			snum = Float.valueOf(textView.getText().toString().replace(",", ""));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Equal values after formatting get the neutral color. Above and below use the same two
		// colors that showQuote uses for rising and falling.
		if (snum > FormatUtil.formatMoney2(stock.getPreClose())) {
			textView.setTextColor(Color.parseColor("#FF2D2C"));
		} else if (snum < FormatUtil.formatMoney2(stock.getPreClose())) {
			textView.setTextColor(Color.parseColor("#10BB1F"));
		} else
			textView.setTextColor(Color.parseColor("#666666"));
	}

	/**
	 * Preset deposits, each a map with "amount" and "amountText", laid out four to a row.
	 */
	List<Map> buyMoneyTicks;
	/**
	 * The latest successful calculation, with keys stockQuantity, stockValue, stopLoss,
	 * serviceFee, totalMoney and balance.
	 */
	Map<String, Object> remap;
	/**
	 * An empty string means no lever is chosen; refresh() clears this field so that the next load
	 * picks the first lever.
	 */
	String leverMultiple = "";
	String deposit = "";

	/**
	 * Rebuilds the deposit and lever choices for the loaded stock and then starts a calculation.
	 */
	private void showBuyChoices() {
		// This runs after showQuote, so the raw trade value set here replaces the formatted price
		// set there.
		amountView.setText(stock.getTrade() + "");
		textView27.setText(remainingBuyTimes + "");
		if (buyMoneyTicks != null) {
			radiogroup1.removeAllViews();
			// plen counts whole rows of four; for example, 8 ticks give two rows of four buttons.
			int plen = buyMoneyTicks.size() / 4;
			for (int i = 0; i < plen; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(36));
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setLayoutParams(params);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < 4; j++) {
					int index = i * 4 + j;
					if (index >= buyMoneyTicks.size())
						break;
					Map item = buyMoneyTicks.get(index);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, DensityUtil.dp2px(25), 1);
					params1.setMargins(DensityUtil.dp2px(9), DensityUtil.dp2px(10), DensityUtil.dp2px(9), 0);
					RadioButton rRadioButton = (RadioButton) getLayoutInflater().inflate(R.layout.item_amount, null);
					rRadioButton.setText(item.get("amountText").toString());
					// The tag keeps the raw amount, which is later parsed as a float and cut to an
					// int, so "2000" and "2000.0" both become 2000.
					rRadioButton.setTag(item.get("amount"));
					linearLayout.addView(rRadioButton, params1);
				}
				radiogroup1.addView(linearLayout);
			}
			// When the group reports no checked button, the first preset is checked and its amount
			// is copied into deposit and the deposit box. The listener is attached only after this
			// default check.
			if (radiogroup1.getCheckedRadioButtonId() == -1) {
				RadioButton selectRadioButton = radiogroup1.getFirstRadioButton(radiogroup1);
				if (selectRadioButton != null) {
					radiogroup1.check(selectRadioButton.getId());
					deposit = String.valueOf(selectRadioButton.getTag());
					amountView2.setText(String.valueOf(Float.valueOf(deposit).intValue()));
				}
			}
			radiogroup1.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(XRadioGroup group, int checkedId) {
					RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
					if (radioButton == null)
						return;
					deposit = String.valueOf(radioButton.getTag());
					amountView2.setText(String.valueOf(Float.valueOf(deposit).intValue()));
					// Clears the box's selected state, the opposite of what the deposit watcher
					// sets when a typed amount stops matching a preset.
					amountView2.setSelected(false);
				}
			});
			if (leverMultiples != null) {
				radiogroup2.removeAllViews();
				radioButtons.clear();
				// Every lever button goes into one horizontal row with equal weight. A multiple of
				// 5 becomes a button with text "5" and tag "5".
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(25));
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setLayoutParams(params);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int k = 0; k < leverMultiples.length; k++) {
					String multiple = String.valueOf(leverMultiples[k]);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, DensityUtil.dp2px(25), 1);
					params1.setMargins(DensityUtil.dp2px(0), 0, DensityUtil.dp2px(10), 0);
					RadioButton rRadioButton = (RadioButton) getLayoutInflater().inflate(R.layout.item_amount, null);
					rRadioButton.setText(multiple);
					rRadioButton.setTag("" + multiple);
					linearLayout.addView(rRadioButton, params1);
					radioButtons.add(rRadioButton);
				}
				radiogroup2.addView(linearLayout, params);
			}
			// Only when no lever is chosen, as after refresh(), is the first button checked and
			// its tag stored.
			if (leverMultiple == null || leverMultiple.equals("")) {
				RadioButton radioButton = radiogroup2.getFirstRadioButton(radiogroup2);
				if (radioButton != null) {
					radiogroup2.check(radioButton.getId());
					leverMultiple = String.valueOf(radioButton.getTag());
				}
			}
			radiogroup2.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(XRadioGroup group, int checkedId) {
					RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
					// Any lever change starts a fresh calculation with the new multiple.
					leverMultiple = String.valueOf(radioButton.getTag());
					if (buyCalculateTask != null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED) {
						buyCalculateTask.cancel(true);
					}
					buyCalculateTask = new BuyCalculateTask();
					buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
			radiogroup10.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(XRadioGroup group, int checkedId) {
					// Choosing R.id.title locks the price box, and the other option unlocks it.
					// Either way the figures are calculated again.
					if (checkedId == R.id.title) {
						amountView.setEnabled(false);
						amountView.setSelected(false);
					} else {
						amountView.setEnabled(true);
						amountView.setSelected(true);
					}

					if (buyCalculateTask != null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED) {
						buyCalculateTask.cancel(true);
					}
					buyCalculateTask = new BuyCalculateTask();
					buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}
		// Runs whether or not deposit presets were returned, so each load ends with a calculation
		// for the current inputs.
		if (buyCalculateTask != null && buyCalculateTask.getStatus() != AsyncTask.Status.FINISHED) {
			buyCalculateTask.cancel(true);
		}
		buyCalculateTask = new BuyCalculateTask();
		buyCalculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Applies a pushed quote only when it matches the loaded stock's code; before the first load,
	 * stock is null and the push is ignored. It redraws the quote but does not start a new
	 * calculation.
	 */
	public void refreshWS(JSONObject jb) {
		if (stock == null || !stock.getStockCode().equals(jb.get("stockCode")))
			return;
		stock.setAmount(jb.getFloat("amount").intValue());
		stock.setAmountText(jb.getString("amountText"));
		stock.setAmplitude(jb.getDouble("amplitude"));
		stock.setChange(jb.getDouble("change"));
		stock.setChangeDirection(jb.getInteger("changeDirection"));
		stock.setChangePercent(jb.getDouble("changePrecent"));
		stock.setClose(jb.getFloat("close"));
		stock.setDeclineLimit(jb.getFloat("declineLimit"));
		stock.setHigh(jb.getDouble("high"));
		stock.setLow(jb.getDouble("low"));
		stock.setOpenPrice(jb.getFloat("openPrice"));
		stock.setSurgedLimit(jb.getDouble("surgedLimit"));
		stock.setTrade(jb.getDouble("trade"));
		stock.setTradeDate(jb.getString("tradeDate"));
		stock.setTradeTime(jb.getString("tradeTime"));
		stock.setVolume(jb.getFloat("volume").intValue());
		stock.setVolumeText(jb.getString("volumeText"));

		// Prices and volumes are stored through String.valueOf(Double), so a volume of 1200
		// becomes "1200.0". showQuote parses it back with Float.valueOf.
		JSONArray jsonArray = jb.getJSONArray("ask");
		if (fivePriceMap == null) {
			fivePriceMap = new HashMap<String, String>();
		}
		// Up to five levels are written, stopping at the first missing one. Levels beyond the
		// pushed array keep their earlier values. Asks fill the sell side, bids the buy side.
		for (int i = 1; i <= 5; i++) {
			if (i <= jsonArray.size()) {
				JSONObject item = jsonArray.getJSONObject(i - 1);
				fivePriceMap.put("sellPrice0" + i, String.valueOf(item.getDouble("price")));
				fivePriceMap.put("sellVolume0" + i, String.valueOf(item.getDouble("volume")));
			} else {
				break;
			}
		}

		JSONArray bidArray = jb.getJSONArray("bid");
		for (int i = 1; i <= 5; i++) {
			if (i <= bidArray.size()) {
				JSONObject item = bidArray.getJSONObject(i - 1);
				fivePriceMap.put("buyPrice0" + i, String.valueOf(item.getDouble("price")));
				fivePriceMap.put("buyVolume0" + i, String.valueOf(item.getDouble("volume")));
			} else {
				break;
			}
		}
		showQuote();
	}

	/**
	 * Reloads only when onStop interrupted a load; a finished load is not repeated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (loadCancelled) {
			loadCancelled = false;
			refresh();
		}
	}

	@Override
	public void onStop() {
		// The load is cancelled and dropped, so the next refresh() starts a new one instead of
		// seeing an unfinished task. Its onPostExecute never runs, so the spinner is finished here,
		// and onResume loads again.
		if (getDataTask != null) {
			// The status is read before the task is cancelled and dropped. A load that had already
			// finished leaves loadCancelled false, so onResume does nothing.
			loadCancelled = getDataTask.getStatus() != AsyncTask.Status.FINISHED;
			getDataTask.cancel(true);
			getDataTask = null;
			refreshLayout.finishRefresh(0);
		}
		super.onStop();
	}

	/**
	 * Search result rows; each result map needs "stockName", "stockCode" and "stockJianpin"
	 * because each is read with toString().
	 */
	class QuickAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

		public QuickAdapter() {
			super(R.layout.item_searchline2);
		}

		@Override
		protected void convert(BaseViewHolder helper, Map<String, Object> item) {
			helper.setText(R.id.textView1, item.get("stockName").toString()).setText(R.id.textView2, item.get("stockCode").toString()).setText(R.id.textView3, item.get("stockJianpin").toString());
		}
	}

	MessageDialog dialog;

	/**
	 * Looks up every view field from the inflated layout. Callers must run it before initData,
	 * which uses these fields.
	 */
	private void findView(View mView) {
		title = (RadioButton) mView.findViewById(R.id.title);
		title2 = (RadioButton) mView.findViewById(R.id.title2);

		linearLayout1 = (LinearLayout) mView.findViewById(R.id.linearLayout1);

		refreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refreshLayout);

		textView21 = (TextView) mView.findViewById(R.id.textView21);
		textView7 = (TextView) mView.findViewById(R.id.textView7);
		textView65 = (TextView) mView.findViewById(R.id.textView65);
		textView18 = (TextView) mView.findViewById(R.id.textView18);
		textView22 = (TextView) mView.findViewById(R.id.textView22);
		imageView2 = (ImageView) mView.findViewById(R.id.imageView2);
		textView19 = (TextView) mView.findViewById(R.id.textView19);
		textView20 = (TextView) mView.findViewById(R.id.textView20);
		imageView7 = (ImageView) mView.findViewById(R.id.imageView7);
		textView23 = (TextView) mView.findViewById(R.id.textView23);

		homeTabLayout = (TabLayout) mView.findViewById(R.id.home_tab_layout);
		homeViewpager = (ViewPager) mView.findViewById(R.id.home_viewpager);

		textView101 = (TextView) mView.findViewById(R.id.textView101);
		textView102 = (TextView) mView.findViewById(R.id.textView102);
		textView99 = (TextView) mView.findViewById(R.id.textView99);
		textView100 = (TextView) mView.findViewById(R.id.textView100);
		textView98 = (TextView) mView.findViewById(R.id.textView98);
		textView97 = (TextView) mView.findViewById(R.id.textView97);

		textView50 = (TextView) mView.findViewById(R.id.textView50);
		textView51 = (TextView) mView.findViewById(R.id.textView51);

		textView106 = (TextView) mView.findViewById(R.id.textView106);
		textView105 = (TextView) mView.findViewById(R.id.textView105);
		textView109 = (TextView) mView.findViewById(R.id.textView109);
		textView110 = (TextView) mView.findViewById(R.id.textView110);
		textView112 = (TextView) mView.findViewById(R.id.textView112);
		textView113 = (TextView) mView.findViewById(R.id.textView113);
		textView115 = (TextView) mView.findViewById(R.id.textView115);
		textView116 = (TextView) mView.findViewById(R.id.textView116);
		textView118 = (TextView) mView.findViewById(R.id.textView118);
		textView119 = (TextView) mView.findViewById(R.id.textView119);

		textView126 = (TextView) mView.findViewById(R.id.textView126);
		textView125 = (TextView) mView.findViewById(R.id.textView125);
		textView129 = (TextView) mView.findViewById(R.id.textView129);
		textView130 = (TextView) mView.findViewById(R.id.textView130);
		textView132 = (TextView) mView.findViewById(R.id.textView132);
		textView133 = (TextView) mView.findViewById(R.id.textView133);
		textView135 = (TextView) mView.findViewById(R.id.textView135);
		textView136 = (TextView) mView.findViewById(R.id.textView136);
		textView138 = (TextView) mView.findViewById(R.id.textView138);
		textView139 = (TextView) mView.findViewById(R.id.textView139);

		textView27 = (TextView) mView.findViewById(R.id.textView27);

		radiogroup1 = (XRadioGroup) mView.findViewById(R.id.radiogroup1);
		radiogroup10 = (XRadioGroup) mView.findViewById(R.id.radiogroup10);

		textView77 = (TextView) mView.findViewById(R.id.textView77);
		textView80 = (TextView) mView.findViewById(R.id.textView80);
		radiogroup2 = (XRadioGroup) mView.findViewById(R.id.radiogroup2);
		textView178 = (TextView) mView.findViewById(R.id.textView178);

		amountView = (AmountView) mView.findViewById(R.id.amount_view);
		textView17 = (TextView) mView.findViewById(R.id.textView17);
		amountView2 = (AmountView2) mView.findViewById(R.id.amount_view2);

		textView92 = (TextView) mView.findViewById(R.id.textView92);
		textView93 = (TextView) mView.findViewById(R.id.textView93);
		textView94 = (TextView) mView.findViewById(R.id.textView94);
		textView90 = (TextView) mView.findViewById(R.id.textView90);

		btnLogin = (Button) mView.findViewById(R.id.btn_login);

		relativeLayout1 = (RelativeLayout) mView.findViewById(R.id.relativeLayout1);

		editText = (EditText) mView.findViewById(R.id.editText);
		relativeLayout2 = (LinearLayout) mView.findViewById(R.id.relativeLayout2);
		recyclerviewGoods = (RecyclerView) mView.findViewById(R.id.recyclerview_goods);

		// The price box starts locked, the same state the radiogroup10 listener sets when
		// R.id.title is checked.
		amountView.setEnabled(false);

	}

}
