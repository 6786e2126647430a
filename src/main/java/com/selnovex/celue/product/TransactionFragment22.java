/*
 * Shows the user's open contract positions as a list, loaded in the background and kept current by
 * socket pushes. GetDataTask fetches the list and a fee text off the main thread, swaps prodList
 * under listLock, then onPostExecute updates the header, the empty or content state and the
 * adapter, and ends the refresh spinners. Loads start from onCreateView, refresh, refreshadd,
 * pull-to-refresh, load-more and every resume after the first, and each starts only when no task
 * is running. websocket() subscribes to pushes that update matching rows in place, or trigger a
 * full reload when a row is absent from a push or moves from state "0" or "1" to "2". openMap
 * remembers which rows are expanded, keyed by order id.
 */
package com.selnovex.celue.product;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.basic.itemanimators.SlideDownAlphaAnimator;
import com.selnovex.celue.json.JCJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.JsonUtil;
import com.selnovex.celue.util.CollapseAnimator;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.websocket.WsManager;
import com.selnovex.celue.websocket.common.ICallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易界面
 */
public class TransactionFragment22 extends Fragment {

    /**
     * 创建Fragment
     */
    public static TransactionFragment22 newInstance() {
        // No arguments are set on the fragment; all views and state are built in onCreateView.
        return new TransactionFragment22();
    }

    private View mView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerviewGoods;
    private QuickAdapter mAdapter;
    LinearLayoutManager linearLayoutManager;
    //定义加载状态View
    LoadingLayout mLoadingLayout;
    /**
     * Every caller starts a new task only when this is null or FINISHED, so a load requested while
     * one is running is dropped, not queued.
     */
    GetDataTask getDataTask;
    MessageDialog dialog2;
    /**
     * Set by a row's sell click, so it holds the most recently opened sell dialog.
     */
    JCSellDialog jcSellDialog;

    /**
     * Used only as the monitor for prodList. Being final, it is the same object for every
     * synchronized block in one fragment instance.
     */
    final Integer listLock=10086;
    /**
     * Maps an order id to "open" or "close". A row whose id is absent renders collapsed.
     */
    Map<String,String> openMap=new HashMap<String,String>();

    TextView textView1;
    /**
     * Null until the first successful fee fetch; a later failed fetch leaves the previous value on
     * screen.
     */
    String todayDueInterest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater=inflater;
        mView = inflater.inflate(R.layout.fragment_transaction12, container, false);
        // Must run before initData, which dereferences refreshLayout and recyclerviewGoods.
        findViewById(mView);
        initData();
        //创建时加载数据
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            // The first load uses "refresh", so onPostExecute does not scroll.
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
        // The subscription starts with the view, so pushes can patch the rows loaded above.
        websocket();
        return mView;
    }

    /**
     * 刷新
     */
    public void refresh() {
        // A null refreshLayout means onCreateView has not run yet. Returning avoids touching views
        // and the adapter, which the task's onPostExecute and the socket callback both use.
        if(refreshLayout==null){
            return;
        }
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
        // Each refresh re-sends the subscription and replaces iCallback with a new one.
        websocket();

    }

    /**
     * 刷新
     */
    public void refreshadd() {
        if(refreshLayout==null){
            return;
        }
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            // "refreshadd" makes onPostExecute scroll to the top. Unlike refresh(), this does not
            // resubscribe.
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refreshadd");
        }

    }

    private void findViewById(View v) {
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
        recyclerviewGoods = (RecyclerView) v.findViewById(R.id.recyclerview_goods);
        mLoadingLayout = (LoadingLayout) v.findViewById(R.id.loading);
        textView1= (TextView) v.findViewById(R.id.textView1);
    }

    private void initData() {
        // Lets load-more fire on its own when the list is scrolled to the end.
        refreshLayout.setEnableAutoLoadMore(true);
        mAdapter = new QuickAdapter();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerviewGoods.setLayoutManager(linearLayoutManager);
        recyclerviewGoods.setAdapter(mAdapter);
        recyclerviewGoods.setItemAnimator(new SlideDownAlphaAnimator());
        // Insert and remove animations each last 500 ms, used by QuickAdapter.addItem and
        // removeItem.
        recyclerviewGoods.getItemAnimator().setAddDuration(500);
        recyclerviewGoods.getItemAnimator().setRemoveDuration(500);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //下拉刷新时重新加载数据
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //上拉加载时重新加载数据
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    // doInBackground sends the same request whatever the argument, so "more"
                    // reloads and replaces the whole list; onPostExecute then marks load-more as
                    // having no more data.
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "more");
                }
            }
        });
    }

    boolean first=true;
    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView, which has already started a load, so only later
        // resumes reload.
        if(first){
            first=false;
        }else{
            if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                getDataTask = new GetDataTask();
                getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
            }
        }

    }

    @Override
    public void onStop() {
        // The running load is cancelled and dropped, so the next refresh or resume always starts a
        // new task. Its onPostExecute never runs, so the spinners are finished here.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
        }
        super.onStop();
    }

    /**
     * List size just before the last swap; onPostExecute compares it with the new size to detect
     * positions that disappeared.
     */
    int oldsize=0;
    List<Map<String,Object>> prodList= new ArrayList<Map<String,Object>>() ;
    LayoutInflater inflater;
    /**
     * Every load runs both network calls, replaces prodList whole and returns an unused empty
     * string; results pass to onPostExecute through fields.
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
        String errormsg;
        String param="";
        @Override
        protected String doInBackground(String... s) {
            // Kept so onPostExecute can tell "refreshadd" from the other modes.
            param=s[0];
            // The two requests run one after the other on the worker thread. The fee result is
            // used only when the list request succeeded.
            JsonReData reData =  JCJson.getContractSettleList("500","1");
            JsonReData feeReData =  JCJson.getJCFee();

            if(reData.isSuss()) {
                oldsize=prodList.size();
                // The same lock guards the list swap here, the row removal in removeOrder and the
                // in-place updates from the socket callback, so none of them sees a list that is
                // half replaced.
                synchronized(listLock) {
                    // The list is replaced, not merged, so row maps patched by the socket are
                    // dropped and rebuilt from the server.
                    prodList = (List<Map<String, Object>>) reData.getDefaultValue();
                }
                if(feeReData.isSuss()) {
                    todayDueInterest=(String)feeReData.getDefaultValue();
                }
            }


            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows the fee text with a 元 suffix, e.g. "12.50" becomes "12.50元".
            if(todayDueInterest!=null){
                textView1.setText(todayDueInterest+"元");
            }
            // If the list request failed, prodList keeps its previous contents, so the view state
            // reflects the old list.
            if(prodList.size()==0){
                mLoadingLayout.showEmpty();
            }else {
                mLoadingLayout.showContent();
            }
            // Only loads started by refreshadd jump back to the first row.
            if(param.equals("refreshadd")){
                recyclerviewGoods.scrollToPosition(0);
            }

            mAdapter.replaceData(prodList);
            mAdapter.notifyDataSetChanged();

            // Example: oldsize 3 and a new size of 2 means a position closed, so the sibling
            // fragment and the "my" page reload through MainActivity.instance.
            if(prodList.size()<oldsize) {
                MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment23.refresh();
                MainActivity.instance.myFragment.refresh();
            }
            // Load-more is marked as having no more data after every load; the spinners are then
            // closed with no delay.
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);

        }
    }



    /**
     * Removes the last row whose orderId equals oid and returns its index, e.g. ids [A, B, A] with
     * oid A removes and returns 2. Returns -1 for an empty oid, a null list or no match. oid must
     * be non-null. Only prodList changes; the adapter is not notified here.
     */
    public int removeOrder(String oid){
        synchronized(listLock) {
            if (prodList != null&&!oid.equals("")) {
                int position = -1;
                for (int i = 0; i < prodList.size(); i++) {
                    if (oid.equals(prodList.get(i).get("orderId"))) {
                        position = i;
                    }
                }

                if (position != -1) {
                    prodList.remove(position);
                }
                return position;
            }
        }
        return -1;
    }
    /**
     * Same search as removeOrder, over the adapter's data without the lock and without removing.
     * With duplicate ids the last index wins; -1 when there is no match or oid is empty.
     */
    public int findAdapterPosition(String oid){
        List<Map<String, Object>> data = mAdapter.getData();
        if (data != null&&!oid.equals("")) {
            int position = -1;
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (oid.equals(mAdapter.getData().get(i).get("orderId"))) {
                    position = i;
                }
            }
            return position;
        }
        return -1;
    }


    /**
     * Binds each position map to an item_transaction12 row. Button text and enabled states are set
     * in steps, and later steps override earlier ones.
     */
    class QuickAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.item_transaction12);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Map<String,Object> item) {
            // stockName, stockCode and orderId must be Strings because of the casts, and
            // floatingProfitLoss must be non-null because toString is called on it.
            helper.setText(R.id.textView7,(String)item.get("stockName"))
                    .setText(R.id.textView19,(String)item.get("stockCode"))
                    .setText(R.id.textView124, FormatUtil.formatMoney(item.get("floatingProfitLoss").toString()))
                    .setText(R.id.textView120,"成本"+item.get("cost")+"元")
                    .setText(R.id.textView121,"现价"+item.get("trade")+"元")
                    .setText(R.id.textView122,"金额"+item.get("amount")+"元")
                    .setText(R.id.textView123,"持仓手数"+item.get("positionsText"))
                    .setText(R.id.textView87,"止损线-"+item.get("stopLoss")+"元")
                    .setText(R.id.textView88,"隔夜警戒线"+item.get("overnightLine")+"元")
                    .setText(R.id.textView89,item.get("remainingDepositAmount")+"元")
                    //隔夜费 /隔夜天数：
                    .setText(R.id.textView82,"隔夜费")
                    .setText(R.id.textView143,"隔夜天数")
                    .setText(R.id.textView95,item.get("performanceBond")+"元")
                    .setText(R.id.textView15,item.get("addDepositAmount")+"元")
                    .setText(R.id.textView146,item.get("overnightFee")+"元")
                    .setText(R.id.textView145,item.get("overnightDays")+"天")
                    .setText(R.id.textView144,(String)item.get("orderId"))
                    .setText(R.id.textView96,(String)item.get("buyDate")+" "+item.get("buyTime"))

            ;
            // For a limit sell ("L") the cost text is replaced by the limit sell price.
            if("L".equals(item.get("sellPriceType"))){
                ((TextView)helper.getView(R.id.textView120)).setText("卖出价"+item.get("sellPriceLimitText")+"元");          }



            // Sets the profit color by sign: positive is red, negative green, zero grey, e.g.
            // "-12.5" gives green. The value must parse as a float.
            Float profitLoss=Float.valueOf(item.get("floatingProfitLoss").toString());
            if(profitLoss>0){
                helper.setTextColor(R.id.textView124, Color.parseColor("#FF2D2C"));
            }else if(profitLoss<0){
                helper.setTextColor(R.id.textView124, Color.parseColor("#10BB1F"));
            }else{
                helper.setTextColor(R.id.textView124, Color.parseColor("#666666"));

            }

            final TextView textView140= helper.getView(R.id.textView140);
            TextView textView23= helper.getView(R.id.textView23);

            // Status "S" enables the add-deposit button. A limit sell offers cancel-sell.
            // Otherwise it offers sell, disabled when buyDate equals today in yyyy-MM-dd form. Any
            // other status offers cancel-buy and disables add-deposit.
            if("S".equals(item.get("orderStatus"))){
                if("L".equals(item.get("sellPriceType"))){
                    textView140.setText("卖出撤单");
                    textView140.setEnabled(true);
                    textView23.setEnabled(true);
                }else{
                    textView140.setText("卖  出");
                    textView23.setEnabled(true);
                    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                    String dateString = formatter.format(new Date());
                    if(dateString.equals(item.get("buyDate"))) {
                        textView140.setEnabled(false);
                    }else{
                        textView140.setEnabled(true);
                    }
                }
            }else{
                textView140.setText("买入撤单");
                textView140.setEnabled(true);
                textView23.setEnabled(false);
            }

            // Dispatches on the button's current text: only "卖  出", with two spaces, opens the
            // sell dialog; every other label opens the undo dialog. A disabled button receives no
            // clicks.
            textView140.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if("卖  出".equals(((TextView)view).getText().toString())){
                        jcSellDialog= new JCSellDialog(getActivity(),textView140,String.valueOf(item.get("stockName")),String.valueOf(item.get("stockCode")),String.valueOf(item.get("orderId")),String.valueOf(item.get("trade")),String.valueOf(item.get("cost")),String.valueOf(item.get("positionsText")),String.valueOf(item.get("amount")));
                        jcSellDialog.show();
                    }else{
                        JCUndoDialog jcUndoDialog = new JCUndoDialog(getActivity(),String.valueOf(item.get("stockName")),String.valueOf(item.get("stockCode")),String.valueOf(item.get("orderId")),String.valueOf(item.get("cost")),String.valueOf(item.get("sellPriceType")),String.valueOf(item.get("sellPriceLimitText")));
                        jcUndoDialog.show();

                    }
                }
            });
            TextView textView120= helper.getView(R.id.textView120);
            TextView textView121= helper.getView(R.id.textView121);
            TextView textView122= helper.getView(R.id.textView122);
            TextView textView123= helper.getView(R.id.textView123);
            TextView textView87= helper.getView(R.id.textView87);
            TextView textView88= helper.getView(R.id.textView88);


            // Runs after the orderStatus branch, so circulationState wins. "0" and "5" show a
            // pending order with both buttons disabled, "1" a cancellable buy, "4" a cancellable
            // sell. "2", "3" and unknown states keep the earlier choices.
            if ("0".equals(item.get("circulationState"))) {
                textView140.setEnabled(false);
                textView140.setText("委托中");
                textView23.setEnabled(false);
                textView120.setText("成本0.00元");
                textView122.setText("金额0.00元");
                textView123.setText("持仓手数0.00手");
                textView87.setText("止损线0.00元");
                textView88.setText("隔夜警戒线0.00元");
            }else if ("1".equals(item.get("circulationState"))) {
                textView140.setText("买入撤单");
                textView140.setEnabled(true);
                textView23.setEnabled(false);
                // In state "1" the cost field shows the order price, and the other amounts are
                // shown as zero.
                textView120.setText("委托价"+item.get("cost")+"元");
                textView122.setText("金额0.00元");
                textView123.setText("持仓手数0.00手");
                textView87.setText("止损线0.00元");
                textView88.setText("隔夜警戒线0.00元");
            }else if ("2".equals(item.get("circulationState"))) {

            }else if ("3".equals(item.get("circulationState"))) {

            }else if ("4".equals(item.get("circulationState"))) {
                textView140.setText("卖出撤单");
                textView140.setEnabled(true);
            }else if ("5".equals(item.get("circulationState"))) {
                textView140.setEnabled(false);
                textView140.setText("委托中");
                textView23.setEnabled(false);
            }
            // orderId, stopLoss and stopLossRate must be non-null here because toString is called
            // on each.
            helper.getView(R.id.textView23).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AddMoneyDialog(getActivity(),"jiacha",item.get("orderId").toString(),item.get("stopLoss").toString() , item.get("stopLossRate").toString()).show();

                }
            });


            // Views are recycled, so the expanded state is restored from openMap on every bind
            // rather than kept in the view.
            final RelativeLayout relativeLayout2=helper.getView(R.id.relativeLayout2);
            if("open".equals(openMap.get(item.get("orderId").toString()))){
                relativeLayout2.setVisibility(View.VISIBLE);
            }else{
                relativeLayout2.setVisibility(View.GONE);
            }
            // Toggles the detail panel with an animation and records the new state, so it survives
            // rebinding.
            helper.getView(R.id.relativeLayout1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(relativeLayout2.getVisibility()==View.VISIBLE) {
                        CollapseAnimator.collapse(relativeLayout2);
                        openMap.put(item.get("orderId").toString(),"close");
                    }else{
                        CollapseAnimator.expand(relativeLayout2);
                        openMap.put(item.get("orderId").toString(),"open");
                    }
                }
            });
        }

        /**
         * Inserts into the adapter's own data with an animated insert; prodList is not changed.
         */
        public void addItem(int position, Map<String,Object> data) {
            mData.add(position, data);
            notifyItemInserted(position);
        }

        /**
         * Removes from the adapter's own data with an animated removal; prodList is not changed.
         */
        public void removeItem(int position) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }



    /**
     * Replaced on each websocket() call; the newest callback goes with the newest subscription
     * request.
     */
    ICallback iCallback;
    public void websocket(){
        JSONObject param = new JSONObject();
        try {
            param.put("subscribe", "1");
            param.put("topic", "contract");

            // Wraps the subscribe parameters for the "contract" topic in a W007 request.
            JSONObject jsonObject = JsonUtil.createWSJSONObject("W007", param);
            iCallback = new ICallback() {
                @Override
                public void onSuccess(Object data) {
                    JSONObject jsonObject = (JSONObject) data;
                    String bizType=jsonObject.getString("bizType");
                    // Only W008 messages are handled; other types are ignored.
                    if("W008".equals(bizType)) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Indexes the pushed rows by "oid"; a later entry with the same oid
                        // replaces an earlier one.
                        Map<String, JSONObject> newData = new HashMap<String, JSONObject>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            newData.put(jsonObject2.getString("oid"), jsonObject2);
                        }
                        List<String> missingOrderIds=new ArrayList<String>();
                        boolean reload=false;
                        synchronized(listLock) {
                            // Copies os, fp, cp and cs into orderStatus, floatingProfitLoss, trade
                            // and circulationState of matching rows, under the lock the loader
                            // uses for the swap.
                            for (Map<String, Object> map : prodList) {
                                JSONObject jsonObject2 = newData.get((String) map.get("orderId"));
                                if(jsonObject2!=null){
                                    map.put("orderStatus",jsonObject2.getString("os"));
                                    map.put("floatingProfitLoss",jsonObject2.getString("fp"));
                                    map.put("trade",jsonObject2.getString("cp"));
                                    String oldCirculationState = (String)map.get("circulationState");
                                    String circulationState = jsonObject2.getString("cs");
                                    // Example: a row moving from "1" to "2" forces a full reload,
                                    // since the cost, amount and stop lines shown for states "0"
                                    // and "1" are placeholders.
                                    if(("0".equals(oldCirculationState) || "1".equals(oldCirculationState)) && "2".equals(circulationState)) {
                                        reload=true;
                                    }
                                    map.put("circulationState",jsonObject2.getString("cs"));


                                }else{
                                    missingOrderIds.add((String) map.get("orderId"));
                                }
                            }
                        }

                        // Any list row missing from the push, or one of those state changes,
                        // triggers refresh(), which reloads the list and resubscribes. Otherwise
                        // the patched rows are only redrawn.
                        if(missingOrderIds.size()>0||reload){
                            missingOrderIds.clear();
                            refresh();
                        }else{

                            // Skips the redraw until the views exist.
                            if(refreshLayout!=null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
                @Override
                public void onFail(String errormsg) {
                }
            };
            // The request and its callback go to the shared WsManager instance.
            WsManager.getInstance().sendReq(jsonObject, iCallback);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
