/*
 * Shows quotes for one stock code: it hosts TransactionFragment2 as a child fragment, loads minute
 * and K-line data for stockCode on a GetDataTask, and subscribes to live ticks through WsManager.
 * refresh sets stockCode, restarts the load, refreshes the child and subscribes again. Results are
 * kept in the public fields preClose, stockMinuteList and stockKLineList, and the chart fragments
 * reached through transactionFragment2.transactionFragment21 are told to refresh once data
 * arrives. Live W002 ticks go to transactionFragment21, and while the minute list holds fewer than
 * 242 points, one point is appended for each new minute. onStop cancels an unfinished load, and
 * onResume restarts it through loadCancelled.
 */
package com.selnovex.celue.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.guoziwei.klinelib.model.HisData;
import com.selnovex.celue.R;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.JsonUtil;
import com.selnovex.celue.json.StockJson;
import com.selnovex.celue.product.TransactionFragment2;
import com.selnovex.celue.stock.SearchStockActivity;
import com.selnovex.celue.websocket.WsManager;
import com.selnovex.celue.websocket.common.ICallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private RelativeLayout headerBar;
	private ImageView back;
	public TextView function;
	private int currentItem = 0;
	public TransactionFragment2 transactionFragment2;
	/**
	 * Default code, also used when refresh is given an empty string.
	 */
	public String stockCode = "000001";
	public String preClose;
	public List<HisData> stockMinuteList;
	public List<HisData> stockKLineList;
	GetDataTask getDataTask;
	/** Set when onStop cancels a load that had not finished; onResume starts it again. */
	boolean loadCancelled;
	ICallback iCallback;
	/**
	 * Key format shared by the loaded minute points, the tick keys and getStockMinuteByTime.
	 */
	private static SimpleDateFormat sFormat1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

	public TransactionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_transaction, container, false);// 关联布局文件
		findview();
		initdata();
		// refresh runs after initdata because it calls transactionFragment2.refresh(), which needs
		// the child fragment to exist.
		refresh(stockCode);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load is restarted only if onStop cancelled one that had not finished.
		if (loadCancelled) {
			loadCancelled = false;
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void refresh(String stockCode) {
		// stockCode must be non-null; an empty string falls back to "000001".
		this.stockCode = stockCode.equals("") ? "000001" : stockCode;
        // A running load is cancelled and a new one started, so the new code is loaded. The task
        // reads stockCode only when doInBackground runs.
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
        getDataTask = new GetDataTask();
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		transactionFragment2.refresh();
		// Each refresh sends a new subscription request with a new callback for the current code.
		websocket();
	}

	/**
	 * 找视图
	 */
	private void findview() {
		headerBar = (RelativeLayout) mView.findViewById(R.id.header_bar);
		back = (ImageView) mView.findViewById(R.id.back);
		function = (TextView) mView.findViewById(R.id.function);
	}

	/**
	 * 初始化
	 */
	private void initdata() {
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		// The child is added only once; the setCurrentItem(0) call below then finds it non-null
		// and shows it.
		if (transactionFragment2 == null) {
			transactionFragment2 = new TransactionFragment2();
			fragmentTransaction.add(R.id.fragment1, transactionFragment2);
		}
		// commitAllowingStateLoss lets the commit go through even if the fragment state has
		// already been saved.
		fragmentTransaction.commitAllowingStateLoss();
		setCurrentItem(0);
		function.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), SearchStockActivity.class);
				// The search screen receives the current label text as the "name" extra.
				intent.putExtra("name", function.getText().toString());
				startActivity(intent);
			}
		});

	}

	/**
	 * 设置当前界面
	 *
	 * @param currentItem
	 */
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;

		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		// Only item 0 has a view to show; other values are only stored in currentItem.
		if (currentItem == 0) {
			if (transactionFragment2 == null) {
				transactionFragment2 = new TransactionFragment2();
				fragmentTransaction.add(R.id.fragment1, transactionFragment2);
			} else {
				fragmentTransaction.show(transactionFragment2);
			}
			fragmentTransaction.commitAllowingStateLoss();
			function.setText("选择合约");
			if (transactionFragment2 != null)
				transactionFragment2.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the view with id title2 switches to item 0.
		if (v.getId() == R.id.title2) {
			setCurrentItem(0);
		}
	}

	/**
	 * 通过websocket订阅当前股票的实时行情，并追加分时数据
	 */
	public void websocket() {

		JSONObject jsonobject = new JSONObject();
		JSONObject request = null;
		try {
			jsonobject.put("stockCode", stockCode);
			// The request wraps the stock code under the business code "W001".
			request = JsonUtil.createJSONObject("W001", jsonobject);
			iCallback = new ICallback() {

				@Override
				public void onSuccess(Object msg) {
					JSONObject jsonObject = (JSONObject) msg;
					String bizType = jsonObject.getString("bizType");
					JSONObject data = jsonObject.getJSONObject("data");
					// Only messages of type "W002" are handled, and the whole tick goes to
					// transactionFragment21 first.
					if ("W002".equals(bizType)) {
						if (transactionFragment2 != null && transactionFragment2.transactionFragment21 != null)
							transactionFragment2.transactionFragment21.refreshWS(data);
						// A null list, meaning no minute data loaded yet, skips appending, as does
						// a list that already holds 242 points.
						if (stockMinuteList != null && stockMinuteList.size() < 242) {
							// Ticks for any code other than the current one are not appended.
							if (stockCode.equals(data.getString("stockCode"))) {

								String dateTime = data.getString("tradeTime");
								// Example: "09:31:05" becomes "093105", then "093100". This drops
								// the seconds so every tick within a minute gets the same key.
								// Lengths other than 6 are kept as they are. The trade date goes in
								// front, as yyyyMMddHHmmss like the loaded minute points.
								dateTime = dateTime.replaceAll(":","");
								if(dateTime.length()==6){
									dateTime = dateTime.substring(0,4)+"00";
								}
								dateTime = data.getString("tradeDate").replaceAll("-", "") + dateTime;
								// Only the first tick of each minute adds a point; later ticks in
								// the same minute leave that point unchanged.
								if (getStockMinuteByTime(dateTime) == null) {
									HisData hisData = new HisData();
									hisData.setClose(data.getDouble("trade").floatValue());
									hisData.setVol(data.getDouble("volume").longValue());
									// The open of a new point is the close of the last point, or
									// 0.0 when the list is empty.
									hisData.setOpen(
											stockMinuteList.size() == 0 ? 0.0 : stockMinuteList.get(stockMinuteList.size() - 1).getClose());
									try {
										// If parsing fails, the point is still appended but its
										// date is never set.
										Date date = sFormat1.parse(dateTime);
										hisData.setDate(date.getTime());
									} catch (ParseException e) {
										e.printStackTrace();
									}

									stockMinuteList.add(hisData);
									if (transactionFragment2 != null && transactionFragment2.transactionFragment21 != null
											&& transactionFragment2.transactionFragment21.stockTimeFragment != null)
										transactionFragment2.transactionFragment21.stockTimeFragment.refresh();
								}
							}

						}
					}
				}

				@Override
				public void onFail(String errMsg) {

				}
			};
			// WsManager sends the request and calls iCallback with replies; any exception here is
			// only printed.
			WsManager.getInstance().sendReq(request, iCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The point whose date, as yyyyMMddHHmmss, is dateS. Null input returns null.
	 * stockMinuteList must be non-null, or the loop throws.
	 */
	public HisData getStockMinuteByTime(String dateS) {
		if (dateS == null) {
			return null;
		}
		for (HisData hisData : stockMinuteList) {
			// This is a linear scan that formats every point's date and compares it to the key.
			if (dateS.equals(sFormat1.format(new Date(hisData.getDate())))) {
				return hisData;
			}
		}
		return null;
	}

	public void setSearchGone() {
		function.setVisibility(View.GONE);
	}

	/**
	 * Fetches the minute list and the K-line list for stockCode one after the other on a pool
	 * thread, storing each only if its request succeeded.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			JsonReData jsonReData = StockJson.getStockMinuteList(stockCode);
			JsonReData kLineReData = StockJson.getStockKLine(stockCode, "0", "60");
			// A task cancelled for another code writes nothing.
			if (jsonReData.isSuss() && !isCancelled()) {
				preClose = (String) jsonReData.getData("preClose");
				stockMinuteList = (List<HisData>) jsonReData.getDefaultValue();
			}
			if (kLineReData.isSuss() && !isCancelled()) {
				stockKLineList = (List<HisData>) kLineReData.getDefaultValue();
			}

			// This is returned even when both requests failed, so the charts refresh with whatever
			// lists are already held.
			return "intent";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("intent".equals(result)) {
				// Each child level is checked for null because the chart fragments may not be
				// created yet.
				if (transactionFragment2 != null) {
					if (transactionFragment2.transactionFragment21 != null
							&& transactionFragment2.transactionFragment21.stockKLineFragment != null) {

						transactionFragment2.transactionFragment21.stockKLineFragment.refresh();
					}
					if (transactionFragment2.transactionFragment21 != null
							&& transactionFragment2.transactionFragment21.stockTimeFragment != null) {

						transactionFragment2.transactionFragment21.stockTimeFragment.refresh();
					}
				}
			}
		}

	}

	@Override
	public void onStop() {
		if (getDataTask != null) {
			// A cancelled task skips onPostExecute, so onResume loads again. Setting the field to
			// null lets the next refresh start a new load.
			loadCancelled = getDataTask.getStatus() != AsyncTask.Status.FINISHED;
			getDataTask.cancel(true);
			getDataTask = null;
		}

		super.onStop();
	}
}
