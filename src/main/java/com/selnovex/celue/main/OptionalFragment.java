/*
 * Shows the user's watchlist of stocks under up to three headline quote panels, loads the list in
 * the background and keeps it live over a websocket. onCreateView binds the views and initdata
 * wires the listeners. Pull-to-refresh, onResume and refresh() each start a GetDataTask, and its
 * onPostExecute puts the fetched prodList into QuickAdapter, reapplies the current ordertype sort,
 * toggles the empty-state views and calls websocket(). websocket() subscribes the listed codes and
 * sends pushed quotes either to the main fragment or into the visible rows. prodList and ordertype
 * are shared by the task, the adapter's sort and the push handler.
 */
package com.selnovex.celue.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.JsonUtil;
import com.selnovex.celue.json.StockJson;
import com.selnovex.celue.model.Stock;
import com.selnovex.celue.stock.EditStockActivity;
import com.selnovex.celue.stock.SearchStockActivity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MsgUtil;
import com.selnovex.celue.websocket.WsManager;
import com.selnovex.celue.websocket.common.ICallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OptionalFragment extends Fragment {
	private View mView;

	private TextView back;
	private ImageView function;
	private LinearLayout linearLayout0;

	private RelativeLayout relativeLayout14;
	private TextView textView13;
	private TextView textView14;
	private TextView textView16;

	private RelativeLayout relativeLayout15;
	private TextView textView17;
	private TextView textView18;
	private TextView textView19;

	private RelativeLayout relativeLayout16;
	private TextView textView10;
	private TextView textView11;
	private TextView textView12;

	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerviewGoods;
	private QuickAdapter mAdapter;
	LinearLayoutManager linearLayoutManager;
	private TextView textView20;
	private ImageView imageView17;
	private ImageView imageView18;
	private ImageView imageView19;
	private ImageView imageView20;
	private TextView textView21;
	private ImageView imageView21;
	private TextView textView1;

	/**
	 * Current sort key: "" means server order, "top1" and "down1" sort by change percent ascending
	 * or descending, and "top2" and "down2" do the same by trade. Only pull-to-refresh resets it,
	 * and onPostExecute reapplies it, so a chosen sort survives reloads from onResume or
	 * refresh().
	 */
	String ordertype = "";
	/**
	 * Latest load task. Every starter makes a new task only when this is null or FINISHED, so a
	 * load requested while one is pending or running is dropped rather than queued.
	 */
	GetDataTask getDataTask;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mView = inflater.inflate(R.layout.fragment_optional, container, false);
		back = (TextView) mView.findViewById(R.id.back);
		function = (ImageView) mView.findViewById(R.id.function);
		linearLayout0 = (LinearLayout) mView.findViewById(R.id.linearLayout0);
		relativeLayout14 = (RelativeLayout) mView.findViewById(R.id.relativeLayout14);
		textView13 = (TextView) mView.findViewById(R.id.textView13);
		textView14 = (TextView) mView.findViewById(R.id.textView14);
		textView16 = (TextView) mView.findViewById(R.id.textView16);
		relativeLayout15 = (RelativeLayout) mView.findViewById(R.id.relativeLayout15);
		textView17 = (TextView) mView.findViewById(R.id.textView17);
		textView18 = (TextView) mView.findViewById(R.id.textView18);
		textView19 = (TextView) mView.findViewById(R.id.textView19);
		relativeLayout16 = (RelativeLayout) mView.findViewById(R.id.relativeLayout16);
		textView10 = (TextView) mView.findViewById(R.id.textView10);
		textView1 = (TextView) mView.findViewById(R.id.textView1);
		textView11 = (TextView) mView.findViewById(R.id.textView11);
		textView12 = (TextView) mView.findViewById(R.id.textView12);

		textView20 = (TextView) mView.findViewById(R.id.textView20);
		textView21 = (TextView) mView.findViewById(R.id.textView21);
		refreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refreshLayout);
		recyclerviewGoods = (RecyclerView) mView.findViewById(R.id.recyclerview_goods);
		imageView17 = (ImageView) mView.findViewById(R.id.imageView17);
		imageView18 = (ImageView) mView.findViewById(R.id.imageView18);
		imageView19 = (ImageView) mView.findViewById(R.id.imageView19);
		imageView20 = (ImageView) mView.findViewById(R.id.imageView20);
		imageView21 = (ImageView) mView.findViewById(R.id.imageView21);
		// Must run after every findViewById above, because it sets listeners on these views and
		// refreshIndex writes into the panels at once.
		this.initdata();
		return mView;
	}
	private void initdata() {
		refreshLayout.setEnableAutoLoadMore(true);
		mAdapter = new QuickAdapter();
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerviewGoods.setLayoutManager(linearLayoutManager);
		recyclerviewGoods.setAdapter(mAdapter);

		// A manual pull clears the sort and shows all four arrows, so the reloaded list comes back
		// in server order.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				ordertype = "";
				imageView17.setVisibility(View.VISIBLE);
				imageView18.setVisibility(View.VISIBLE);
				imageView19.setVisibility(View.VISIBLE);
				imageView20.setVisibility(View.VISIBLE);
				if(getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED){
					getDataTask = new GetDataTask();
					getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"refresh");
				}
			}
		});
		// A row tap opens the trading screen for that stock on main page 2. It picks sub-page 1,
		// and nested page 0 if that fragment exists, when getInContractsPool is 1, and sub-page 0
		// otherwise.
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
				// The index i is used into the adapter's rows, which a reload only replaces in
				// onPostExecute; order() sorts prodList and then hands it back to the adapter.
				MainActivity.instance.transactionFragment.refresh(mAdapter.getData().get(i).getStockCode());
				MainActivity.instance.setCurrentItem(2);
				if(1 == mAdapter.getData().get(i).getInContractsPool()) {
					MainActivity.instance.transactionFragment.setCurrentItem(1);
					if(MainActivity.instance.transactionFragment.transactionFragment2 != null) {
						MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);
					}
				}else {
					MainActivity.instance.transactionFragment.setCurrentItem(0);
				}
			}
		});

		//事件响应
		imageView21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs the user to be logged in: if FirstActivity.userstate is false it shows a
				// toast and opens LoginActivity instead of the search screen.
				if(!FirstActivity.userstate) {
					MsgUtil.sendToast(getActivity(), "info", "请先登录");
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(getActivity(), SearchStockActivity.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same login gate as the search icon, but a logged-in user goes to
				// EditStockActivity.
				if(!FirstActivity.userstate) {
					MsgUtil.sendToast(getActivity(), "info", "请先登录");
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(getActivity(), EditStockActivity.class);
				startActivity(intent);

			}
		});
		function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike imageView21, this opens search without checking the login state.
				Intent intent = new Intent(getActivity(), SearchStockActivity.class);
				startActivity(intent);
			}
		});
		textView21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the change-percent sort and makes the trade arrows visible again.
				// Starting from "" or a trade sort, a tap gives "top1" (imageView20 hidden), the
				// next gives "down1" (imageView19 hidden), and the one after gives "top1" again.
				imageView17.setVisibility(View.VISIBLE);
				imageView18.setVisibility(View.VISIBLE);
				if("top1".equals(ordertype)) {
					ordertype = "down1";
					imageView19.setVisibility(View.INVISIBLE);
					imageView20.setVisibility(View.VISIBLE);
				}else {
					ordertype = "top1";
					imageView19.setVisibility(View.VISIBLE);
					imageView20.setVisibility(View.INVISIBLE);
				}
				mAdapter.order(ordertype);
			}
		});
		textView20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same toggle for trade: "top2" hides imageView18, "down2" hides imageView17, and
				// the change-percent arrows are shown again.
				imageView19.setVisibility(View.VISIBLE);
				imageView20.setVisibility(View.VISIBLE);
				if("top2".equals(ordertype)) {
					ordertype = "down2";
					imageView17.setVisibility(View.INVISIBLE);
					imageView18.setVisibility(View.VISIBLE);
				}else {
					ordertype = "top2";
					imageView17.setVisibility(View.VISIBLE);
					imageView18.setVisibility(View.INVISIBLE);
				}
				mAdapter.order(ordertype);
			}
		});
		// Fills the panels from whatever FirstActivity.indexList holds when the view is created.
		refreshIndex();
	}
	/**
	 * Writes entries 0, 1 and 2 of FirstActivity.indexList into the three panels. Any further
	 * entries are ignored, a shorter list leaves the later panels as they were, and a null list
	 * changes nothing. The change line joins two fields with three spaces: indexChange 12.5 and
	 * indexChangePercent 0.8 give "12.5   0.8%". changeDir picks the colour only when it equals
	 * the String "1", "-1" or "0", so another value, or a non-String such as an Integer, keeps the
	 * previous colour.
	 */
	public void refreshIndex() {
		if(FirstActivity.indexList != null) {
			for(int i = 0; i < FirstActivity.indexList.size(); i++) {
				if(i == 0) {
					Map map = FirstActivity.indexList.get(i);
					textView13.setText(String.valueOf(map.get("indexName")));
					textView14.setText(String.valueOf(map.get("index")));
					textView16.setText(map.get("indexChange")+ "   "+ map.get("indexChangePercent")+"%");
					if("1".equals(map.get("changeDir"))) {
						textView14.setTextColor(Color.parseColor("#FF2D2C"));
						textView16.setTextColor(Color.parseColor("#FF2D2C"));
					}else if("-1".equals(map.get("changeDir"))){
						textView14.setTextColor(Color.parseColor("#10BB1F"));
						textView16.setTextColor(Color.parseColor("#10BB1F"));
					}else if("0".equals(map.get("changeDir"))){
						textView14.setTextColor(Color.parseColor("#CCCCCC"));
						textView16.setTextColor(Color.parseColor("#CCCCCC"));
					}

				}
				if(i == 1) {
					Map map = FirstActivity.indexList.get(i);
					textView17.setText(String.valueOf(map.get("indexName")));
					textView18.setText(String.valueOf(map.get("index")));
					textView19.setText(map.get("indexChange")+ "   "+ map.get("indexChangePercent")+"%");
					if("1".equals(map.get("changeDir"))) {
						textView18.setTextColor(Color.parseColor("#FF2D2C"));
						textView19.setTextColor(Color.parseColor("#FF2D2C"));
					}else if("-1".equals(map.get("changeDir"))){
						textView18.setTextColor(Color.parseColor("#10BB1F"));
						textView19.setTextColor(Color.parseColor("#10BB1F"));
					}else if("0".equals(map.get("changeDir"))){
						textView18.setTextColor(Color.parseColor("#CCCCCC"));
						textView19.setTextColor(Color.parseColor("#CCCCCC"));
					}
				}
				if(i == 2) {
					Map map = FirstActivity.indexList.get(i);
					textView10.setText(String.valueOf(map.get("indexName")));
					textView11.setText(String.valueOf(map.get("index")));
					textView12.setText(map.get("indexChange")+ "   "+ map.get("indexChangePercent")+"%");
					if("1".equals(map.get("changeDir"))) {
						textView11.setTextColor(Color.parseColor("#FF2D2C"));
						textView12.setTextColor(Color.parseColor("#FF2D2C"));
					}else if("-1".equals(map.get("changeDir"))){
						textView11.setTextColor(Color.parseColor("#10BB1F"));
						textView12.setTextColor(Color.parseColor("#10BB1F"));
					}else if("0".equals(map.get("changeDir"))){
						textView11.setTextColor(Color.parseColor("#CCCCCC"));
						textView12.setTextColor(Color.parseColor("#CCCCCC"));
					}
				}
			}
		}
	}
	/**
	 * Entry point for other screens to reload the list, guarded like the other starters.
	 */
	public void refresh() {
		if(getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED){
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"refresh");
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
		// Reloads on every resume, so changes made in the search or edit screens appear when the
		// user comes back.
		if(getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED){
			getDataTask = new GetDataTask();
			getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"refresh");
		}
	}

	/**
	 * List shown and sorted here. A successful doInBackground replaces it as a whole, order()
	 * sorts it in place, and websocket() and getStock read it.
	 */
	List<Stock> prodList = new ArrayList<Stock>();
	class QuickAdapter extends BaseQuickAdapter<Stock, BaseViewHolder> {
		public QuickAdapter() {
			super(R.layout.item_optional);
		}

		@Override
		protected void convert(BaseViewHolder helper, Stock item) {
			helper.setText(R.id.textView3,item.getStockName())
					.setText(R.id.textView2,item.getStockCode())
					.setText(R.id.textView4, FormatUtil.formatDouble(item.getTrade()))
					.setText(R.id.textView1,FormatUtil.formatDouble(item.getChangePercent())+"%");
			if(item.getChangeDirection() == 1) {
				helper.setTextColor(R.id.textView1, Color.parseColor("#FF2D2C"))
						.setTextColor(R.id.textView4,Color.parseColor("#FF2D2C"));
			}else if(item.getChangeDirection() == -1){
				helper.setTextColor(R.id.textView1, Color.parseColor("#10BB1F"))
						.setTextColor(R.id.textView4,Color.parseColor("#10BB1F"));
			}else if(item.getChangeDirection() == 0){
				helper.setTextColor(R.id.textView1, Color.parseColor("#CCCCCC"))
						.setTextColor(R.id.textView4,Color.parseColor("#CCCCCC"));
			}

			if("H".equals(item.getRiskLevel()) || item.getInContractsPool() == 0) {
				helper.getView(R.id.textView5).setVisibility(View.VISIBLE);
			}else {
				helper.getView(R.id.textView5).setVisibility(View.GONE);
			}
			if("P".equals(item.getStockStatus()) ) {
				helper.getView(R.id.textView7).setVisibility(View.VISIBLE);
			}else {
				helper.getView(R.id.textView7).setVisibility(View.GONE);
			}
			helper.getView(R.id.relativeLayout1).setTag(item);
		}

		/**
		 * Sorts prodList in place with Double.compare. For example, "top2" with trades 10.2, 8.5
		 * and 9.0 gives 8.5, 9.0, 10.2. An empty or unknown key leaves the order as it is but
		 * still hands the list back and redraws.
		 */
		public void order(String ordertype) {
			if("top1".equals(ordertype)) {
				Collections.sort(prodList, new Comparator<Stock>() {
					@Override
					public int compare(Stock o1, Stock o2) {
						return Double.compare(o1.getChangePercent(), o2.getChangePercent());
					}
				});
			}else if("down1".equals(ordertype)) {
				Collections.sort(prodList, new Comparator<Stock>() {
					@Override
					public int compare(Stock o1, Stock o2) {
						return Double.compare(o2.getChangePercent(), o1.getChangePercent());
					}
				});

			}else if("top2".equals(ordertype)) {
				Collections.sort(prodList, new Comparator<Stock>() {
					@Override
					public int compare(Stock o1, Stock o2) {
						return Double.compare(o1.getTrade(), o2.getTrade());
					}
				});
			}else if("down2".equals(ordertype)) {
				Collections.sort(prodList, new Comparator<Stock>() {
					@Override
					public int compare(Stock o1, Stock o2) {
						return Double.compare(o2.getTrade(), o1.getTrade());
					}
				});
			}
			mAdapter.replaceData(prodList);
			this.notifyDataSetChanged();
		}
	}
	private class GetDataTask extends AsyncTask<String, Void, String> {
		String param = "";

		@Override
		protected String doInBackground(String... params) {
			// Fetches with the arguments "100" and "1". On success the result's default value is
			// cast to List<Stock> and replaces prodList; "intent" signals success and "" signals
			// failure.
			this.param = params[0];
			JsonReData jsonReData = StockJson.getMyStockList("100", "1");
			if (jsonReData.isSuss()) {
				prodList = (List<Stock>) jsonReData.getDefaultValue();
				return "intent";
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			// On failure only the spinners stop, so the previous list, sort and subscription stay
			// in place.
			if(result.equals("intent")) {
				// The fetched value may be null; an empty list keeps the size check and
				// websocket() loop working.
				if (prodList == null) {
					prodList = new ArrayList<Stock>();
				}
				mAdapter.replaceData(prodList);
				// Reapplies the chosen sort to the newly fetched data.
				mAdapter.order(ordertype);
				// An empty watchlist shows imageView21 and textView1, which invite the user to add
				// stocks.
				if(prodList.size() == 0) {
					imageView21.setVisibility(View.VISIBLE);
					textView1.setVisibility(View.VISIBLE);
				}else {
					imageView21.setVisibility(View.GONE);
					textView1.setVisibility(View.GONE);
				}
				// Resubscribes after each successful load, because the set of codes may have
				// changed.
				websocket();
			}
			// Runs for both outcomes with a delay of 0, so the refresh spinner always stops.
			refreshLayout.finishLoadMore(0);
			refreshLayout.finishRefresh(0);
		}
	}
	ICallback iCallback;
	/**
	 * Builds a "W003" request through JsonUtil.createWSJSONObject whose "stockCodes" holds three
	 * fixed codes followed by each prodList code in list order. It sends the request with a new
	 * callback, which is also stored in iCallback. Any exception while building or sending is
	 * printed and swallowed.
	 */
	public void websocket() {
		JSONObject jsonData = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		jsonArray.add("999999");
		jsonArray.add("399001");
		jsonArray.add("399006");
		for(int i = 0; i < prodList.size(); i++) {
			jsonArray.add(prodList.get(i).getStockCode());
		}
		try {
			jsonData.put("stockCodes", jsonArray);
			JSONObject jsonObject = JsonUtil.createWSJSONObject("W003",jsonData);
			iCallback = new ICallback() {
				@Override
				public void onSuccess(Object o) {
					JSONObject resp = (JSONObject) o;
					String bizType = resp.getString("bizType");
					JSONObject data = resp.getJSONObject("data");
					// index quote push
					if("W005".equals(bizType)) {
						// Quote data of type W005 is passed unchanged to the main fragment's
						// updateIndex.
						MainActivity.instance.mainFragment.updateIndex(data);
					// single stock quote push
					}else if("W004".equals(bizType)) {
						// getStock finds the list entry for the pushed code. Its trade, its change
						// percent (read from the key "changePrecent" as spelled) and its direction
						// are updated in place, and only then are the rows touched.
						String stockCode = data.getString("stockCode");
						Stock prod = getStock(stockCode);
						if (prod != null && recyclerviewGoods != null && linearLayoutManager != null) {
							prod.setTrade(data.getDouble("trade"));
							prod.setChangePercent(data.getDouble("changePrecent"));
							prod.setChangeDirection(data.getInteger("changeDirection"));
							// Walks only the rows currently laid out. Off-screen items still show
							// the new values later, because convert reads the same mutated Stock
							// object.
							for(int i = 0; i < linearLayoutManager.getChildCount(); i++) {
								View item = linearLayoutManager.getChildAt(i);
								if (item == null) {
									// A null child or holder ends the whole callback, so later
									// rows are not repainted on this push.
									return;
								}
								BaseViewHolder vh = (BaseViewHolder) recyclerviewGoods
										.getChildViewHolder(item);
								if (vh == null) {
									return;
								}
								// The tag set in convert identifies the row. A matching row is
								// retagged with the updated Stock, and every visible row is
								// repainted from its tag, so rows for other stocks just redraw
								// their current values.
								Stock temp = (Stock)vh.getView(R.id.relativeLayout1).getTag();
								if(stockCode.equals(temp.getStockCode())) {
									vh.getView(R.id.relativeLayout1).setTag(prod);
									temp = prod;
								}
								vh.setText(R.id.textView4, FormatUtil.formatDouble(temp.getTrade()))
										.setText(R.id.textView1,FormatUtil.formatDouble(temp.getChangePercent())+"%");
								if(temp.getChangeDirection() == 1) {
									vh.setTextColor(R.id.textView1, Color.parseColor("#FF2D2C"))
											.setTextColor(R.id.textView4,Color.parseColor("#FF2D2C"));
								}else if(temp.getChangeDirection() == -1){
									vh.setTextColor(R.id.textView1, Color.parseColor("#10BB1F"))
											.setTextColor(R.id.textView4,Color.parseColor("#10BB1F"));
								}else if(temp.getChangeDirection() == 0){
									vh.setTextColor(R.id.textView1, Color.parseColor("#CCCCCC"))
											.setTextColor(R.id.textView4,Color.parseColor("#CCCCCC"));
								}
							}
						}

					}
				}

				@Override
				public void onFail(String errCode) {

				}
			};
			WsManager.getInstance().sendReq(jsonObject,iCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Linear search by code equality. It returns the first match, or null when prodList is null or
	 * has no such code, and the push handler then skips the update.
	 */
	private Stock getStock(String stockCode) {
		if(prodList != null) {
			for(Stock stock : prodList) {
				if(stock.getStockCode().equals(stockCode)) {
					return stock;
				}
			}
		}
		return null;
	}
}
