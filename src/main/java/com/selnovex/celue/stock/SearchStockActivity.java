/*
 * Lets the user pick a stock or contract, either from a saved history of recent picks or from live
 * search results, and then hands the pick to the main screen's transaction page. On create,
 * GetDataTask refreshes the history from the server and inflates one row per entry into
 * linearLayout1. Typing two or more characters starts SearchStockTask, whose results fill the
 * RecyclerView through QuickAdapter. Picking a row from either list moves its code to the front of
 * the static FirstActivity.historyStock and rewrites the "stock" SharedPreferences from that list.
 * It then reports the pick through CommitSearchTask and finishes. The history list,
 * MainActivity.instance and MainActivity.appMap are static state shared with other screens.
 */
package com.selnovex.celue.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.StockJson;
import com.selnovex.celue.model.Stock;
import com.selnovex.celue.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchStockActivity extends AppCompatActivity {

	private RelativeLayout relativeLayout1;
	private EditText editText;
	private TextView textView155;
	private LinearLayout linearLayout1;
	private TextView textView152;
	private LinearLayout relativeLayout2;
	private RecyclerView recyclerviewGoods;
	private QuickAdapter mAdapter;
	private ActionBar actionBar;
	/**
	 * Current search results, replaced as a whole by SearchStockTask. The item click handler
	 * indexes it by adapter position, so it must stay the list last given to the adapter.
	 */
	List<Map<String, Object>> searchStocks = new ArrayList<Map<String, Object>>();
	private ImageView imageView;
	/**
	 * Taken from the "name" intent extra; it sets the title, the hint and which transaction tab
	 * opens. Every comparison puts the constant first, so a missing extra (null) falls through to
	 * the else branches.
	 */
	String name;
	/**
	 * At most one watchlist add or remove runs at a time; toggles made while one is running are
	 * ignored.
	 */
	ButtonTask buttonTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_stock);
		// Read before findview and initdata, because both branch on it.
		name = getIntent().getStringExtra("name");
		//基础配置
		findview();
		//数据填充
		initdata();
		if ("选择合约".equals(name)) {
			editText.setHint("输入合约名称 / 代码 / 拼音");
		}
		// Runs on the thread pool executor, so it does not wait behind other tasks on AsyncTask's
		// default serial executor.
		GetDataTask getDataTask = new GetDataTask();
		getDataTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
		// Registers this instance under a fixed key; onDestroy removes it so the map does not keep
		// a destroyed activity.
		MainActivity.appMap.put("SearchStockActivity", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("SearchStockActivity");
	}

	private void findview() {
		actionBar = new ActionBar(this);
		actionBar.getTitle().setText("选择股票");
		if ("选择合约".equals(name)) {
			actionBar.getTitle().setText("选择合约");
		}
		actionBar.getFunction().setVisibility(View.GONE);
		actionBar.getBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// peekDecorView returns null when the window has no decor yet, so the keyboard is
				// hidden only when there is a window token to use.
				View view1 = getWindow().peekDecorView();
				if (view1 != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
				}
				finish();
			}
		});
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		imageView = (ImageView) findViewById(R.id.imageView);
		editText = (EditText) findViewById(R.id.editText);
		textView155 = (TextView) findViewById(R.id.textView155);
		textView152 = (TextView) findViewById(R.id.textView152);
		textView154 = (TextView) findViewById(R.id.textView154);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		relativeLayout2 = (LinearLayout) findViewById(R.id.relativeLayout2);
		recyclerviewGoods = (RecyclerView) findViewById(R.id.recyclerview_goods);
	}

	/**
	 * Clear-history button; it is bound in findview and wired in initdata.
	 */
	private TextView textView154;

	/**
	 * Must run after findview, because every listener set here uses views found there.
	 */
	private void initdata() {
		mAdapter = new QuickAdapter();
		recyclerviewGoods.setLayoutManager(new LinearLayoutManager(this));
		recyclerviewGoods.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Switches the main pager to page 2 and loads the picked code into the transaction
				// fragment.
				MainActivity.instance.setCurrentItem(2);
				final Map<String, Object> stock = searchStocks.get(position);

				MainActivity.instance.transactionFragment.refresh(stock.get("stockCode").toString());
				// Picks tab 1 for the "选择合约" name and tab 0 for "选择股票". Any other name uses the
				// inContractsPool flag; the (int) cast throws if that map value is missing or is
				// not an Integer.
				if ("选择合约".equals(name)) {
					MainActivity.instance.transactionFragment.setCurrentItem(1);
				} else if ("选择股票".equals(name)) {
					MainActivity.instance.transactionFragment.setCurrentItem(0);
				} else {
					if (1 == (int) stock.get("inContractsPool")) {
						MainActivity.instance.transactionFragment.setCurrentItem(1);
					} else {
						MainActivity.instance.transactionFragment.setCurrentItem(0);
					}
				}

				// Moves the picked code to the front of the history. For example, [A, B, C] with B
				// picked becomes [B, A, C], and a new code D becomes [D, A, B, C].
				int index = -1;
				for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
					Stock myStock = FirstActivity.historyStock.get(i);
					if (myStock.getStockCode().equals(stock.get("stockCode").toString())) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					FirstActivity.historyStock.remove(index);
				}
				FirstActivity.historyStock.add(0, new Stock(stock.get("stockName").toString(), stock.get("stockCode").toString(), (stock.get("stockJianpin").toString())));
				// Clearing first removes keys left over from a longer list. The entries are then
				// written under index keys "0", "1" and so on, each as
				// name--wwj--code--wwj--jianpin, so their order matches the history.
				SharedPreferences userSettings = getSharedPreferences("stock", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userSettings.edit();
				editor.clear();
				for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
					Stock myStock = FirstActivity.historyStock.get(i);
					editor.putString(String.valueOf(i), myStock.getStockName() + "--wwj--" + myStock.getStockCode() + "--wwj--" + myStock.getStockJianpin());
				}
				editor.commit();


				// If a previous report is still running, this pick is not reported.
				if (null == commitSearchTask || commitSearchTask.getStatus() == AsyncTask.Status.FINISHED) {
					commitSearchTask = new CommitSearchTask();
					commitSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stock.get("stockCode").toString());
				}

				View view1 = getWindow().peekDecorView();
				if (view1 != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
				}
				finish();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {


			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				// Below two characters the results panel is only hidden and no search starts.
				if (text.length() < 2) {
					relativeLayout2.setVisibility(View.GONE);
				} else {
					// A running search is cancelled before the new one starts. Its doInBackground
					// then skips replacing searchStocks, and AsyncTask skips onPostExecute for
					// cancelled tasks, so stale text never overwrites newer results.
					if (null == searchStockTask || searchStockTask.getStatus() == AsyncTask.Status.FINISHED) {

					} else {
						searchStockTask.cancel(true);
					}
					searchStockTask = new SearchStockTask();
					searchStockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
				}
			}
		});
		textView155.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires afterTextChanged with an empty string, which hides the
				// results panel.
				editText.setText("");
			}
		});
		textView154.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empties the in-memory history, the stored preferences and the inflated rows; no
				// server call is made.
				FirstActivity.historyStock.clear();

				SharedPreferences userSettings = getSharedPreferences("stock", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userSettings.edit();
				editor.clear();
				editor.commit();
				linearLayout1.removeAllViews();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Sends the codes in history order. An empty history sends an empty array.
			String[] codes = new String[FirstActivity.historyStock.size()];
			for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
				codes[i] = FirstActivity.historyStock.get(i).getStockCode();
			}
			JsonReData jsonRe = StockJson.getStockInfoList(codes);
			// Only on success is the static list replaced by the server's list, which supplies the
			// watch, risk and status fields the rows read. On failure the local entries stay, and
			// the method still returns "intent", so rows are built either way.
			if (jsonRe.isSuss()) {
				FirstActivity.historyStock = (List<Stock>) jsonRe.getDefaultValue();
			}
			return "intent";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("intent")) {
				// Each history entry adds one inflated row to linearLayout1.
				for (final Stock stock : FirstActivity.historyStock) {
					RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
							R.layout.item_search, null);
					RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.relativeLayout1);
					TextView textView3 = (TextView) layout.findViewById(R.id.textView3);
					TextView textView2 = (TextView) layout.findViewById(R.id.textView2);
					TextView textView4 = (TextView) layout.findViewById(R.id.textView4);
					TextView textView7 = (TextView) layout.findViewById(R.id.textView7);
					ImageView watchToggle = (ImageView) layout.findViewById(R.id.textView1);
					// The tag holds the current watch state (1 means added), so the toggle can
					// flip without another lookup.
					watchToggle.setTag(stock.getIsAdded());
					textView3.setText(stock.getStockName());
					textView2.setText(stock.getStockCode());

					// 去交易
					relativeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Repeats the list item click logic, using Stock getters in place of
							// map lookups.
							MainActivity.instance.transactionFragment.refresh(stock.getStockCode());
							MainActivity.instance.setCurrentItem(2);

							if ("选择合约".equals(name)) {
								MainActivity.instance.transactionFragment.setCurrentItem(1);
							} else if ("选择股票".equals(name)) {
								MainActivity.instance.transactionFragment.setCurrentItem(0);
							} else {
								if (1 == stock.getInContractsPool()) {
									MainActivity.instance.transactionFragment.setCurrentItem(1);
								} else {
									MainActivity.instance.transactionFragment.setCurrentItem(0);
								}
							}

							int index = -1;
							for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
								Stock myStock = FirstActivity.historyStock.get(i);
								if (myStock.getStockCode().equals(stock.getStockCode().toString())) {
									index = i;
									break;
								}
							}
							if (index != -1) {
								FirstActivity.historyStock.remove(index);
							}
							FirstActivity.historyStock.add(0, new Stock(stock.getStockName().toString(), stock.getStockCode().toString(), (stock.getStockJianpin().toString())));
							SharedPreferences userSettings = getSharedPreferences("stock", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = userSettings.edit();
							editor.clear();
							for (int i = 0; i < FirstActivity.historyStock.size(); i++) {
								Stock myStock = FirstActivity.historyStock.get(i);
								editor.putString(String.valueOf(i), myStock.getStockName() + "--wwj--" + myStock.getStockCode() + "--wwj--" + myStock.getStockJianpin());
							}
							editor.commit();


							if (null == commitSearchTask || commitSearchTask.getStatus() == AsyncTask.Status.FINISHED) {
								commitSearchTask = new CommitSearchTask();
								commitSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stock.getStockCode().toString());
							}

							View view1 = getWindow().peekDecorView();
							if (view1 != null) {
								InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
							}
							finish();
						}
					});
					if (stock.getIsAdded() == 1) {
						watchToggle.setImageResource(R.drawable.shanchu);
					} else {
						watchToggle.setImageResource(R.drawable.zixuan);
					}

					// textView4 shows when the risk level is "H" or the stock is not in the
					// contracts pool; textView7 shows when the status is "P".
					if ("H".equals(stock.getRiskLevel()) || stock.getInContractsPool() == 0) {
						textView4.setVisibility(View.VISIBLE);
					} else {
						textView4.setVisibility(View.GONE);
					}
					if ("P".equals(stock.getStockStatus())) {
						textView7.setVisibility(View.VISIBLE);
					} else {
						textView7.setVisibility(View.GONE);
					}
					watchToggle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag and icon flip at once, before the server answers, and only
							// when no ButtonTask is running. ButtonTask reports the outcome only
							// by a toast.
							if ((int) v.getTag() == 1) {
								if (null == buttonTask || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
									buttonTask = new ButtonTask();
									buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "removestock", stock.getStockCode());
									v.setTag(0);
									(((ImageView) v)).setImageResource(R.drawable.zixuan);
								}
							} else {
								if (null == buttonTask || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
									buttonTask = new ButtonTask();
									buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "addstock", stock.getStockCode());
									v.setTag(1);
									(((ImageView) v)).setImageResource(R.drawable.shanchu);
								}
							}
						}
					});
					linearLayout1.addView(layout);
				}
			}
		}
	}

	/**
	 * params[0] is the action: "addstock" adds, and any other value removes. params[1] is the
	 * stock code. The type is kept in a field so onPostExecute can choose the toast.
	 */
	private class ButtonTask extends AsyncTask<String, Void, String> {
		String type;

		@Override
		protected String doInBackground(String... params) {
			type = params[0];
			String code = params[1];
			JsonReData jsonRe;
			if ("addstock".equals(type)) {
				jsonRe = StockJson.addStock(code);
			} else {
				jsonRe = StockJson.removeStock(code);
			}
			if (jsonRe.isSuss()) {

			} else {
				// Returns the server's message on failure, so onPostExecute toasts it as-is.
				return jsonRe.getRespMsg();
			}
			return "intent";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("intent")) {
				if ("addstock".equals(type)) {
					MsgUtil.sendToast(SearchStockActivity.this, "right", "加入自选");
				} else {
					MsgUtil.sendToast(SearchStockActivity.this, "info", "取消自选");
				}
			} else {
				MsgUtil.sendToast(SearchStockActivity.this, "info", result);
			}
		}
	}


	SearchStockTask searchStockTask;

	private class SearchStockTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the text as typed, at least two characters long.
			JsonReData jsonRe = StockJson.searchStockList(params[0]);
			if (jsonRe.isSuss() && !isCancelled()) {
				// The list is swapped for the server's list here, on the worker thread, unless the
				// search was cancelled for newer input. The adapter receives it in onPostExecute.
				searchStocks = (List<Map<String, Object>>) jsonRe.getDefaultValue();
			} else {
				// This also returns when a cancelled search succeeds, but cancelled tasks never
				// reach onPostExecute, so no toast is shown for them.
				return jsonRe.getRespMsg();
			}

			return "intent";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("intent")) {
				// The panel is only ever shown here. An empty result leaves it in its current
				// state while the adapter is still emptied.
				if (searchStocks.size() > 0) {
					relativeLayout2.setVisibility(View.VISIBLE);
				}
				mAdapter.replaceData(searchStocks);
				mAdapter.notifyDataSetChanged();
			} else {
				MsgUtil.sendToast(SearchStockActivity.this, "info", result);
			}
		}
	}


	CommitSearchTask commitSearchTask;

	/**
	 * Reports the picked code to the server. It usually finishes after the activity has closed,
	 * and onPostExecute does nothing with either outcome.
	 */
	private class CommitSearchTask extends AsyncTask<String, Void, String> {
		String stockCode;

		@Override
		protected String doInBackground(String... params) {
			stockCode = params[0];
			JsonReData jsonRe = StockJson.commitSearch(stockCode);
			if (jsonRe.isSuss()) {

			} else {
				return jsonRe.getRespMsg();
			}

			return "intent";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("intent")) {

			} else {

			}
		}
	}

	/**
	 * Binds each result map to an item_searchline row.
	 */
	class QuickAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {
		public QuickAdapter() {
			super(R.layout.item_searchline);
		}

		@Override
		protected void convert(BaseViewHolder helper, final Map<String, Object> item) {
			// toString is called on stockName, stockCode and stockJianpin, so a result map missing
			// any of them throws while binding.
			helper.setText(R.id.textView1, item.get("stockName").toString())
					.setText(R.id.textView2, item.get("stockCode").toString())
					.setText(R.id.textView3, item.get("stockJianpin").toString());

		}
	}


}
