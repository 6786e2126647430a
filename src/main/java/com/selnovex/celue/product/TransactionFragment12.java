/*
 * Shows a paged, scrolling list of order rows from DMJson.getContractSettleList together with a
 * daily fee figure, and lets the user sell an order or open an add-deposit dialog from its row.
 * GetDataTask loads pages of 30 rows into prodList and pushes them to QuickAdapter.
 * AutoRefreshThread re-fetches every 3 seconds and overwrites matching rows. AddThread slides a
 * pending order in at the top and polls until it trades. Worker threads change the shared lists
 * and todayDueInterest, then post to myHandler, which redraws on its looper's thread. prodList and
 * the adapter data must hold the same rows in the same order, because an index found in one is
 * used on the other.
 */
package com.selnovex.celue.product;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.basic.itemanimators.SlideDownAlphaAnimator;
import com.selnovex.celue.json.DMJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.util.CollapseAnimator;
import com.selnovex.celue.util.MsgUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ezy.ui.layout.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TransactionFragment12 extends Fragment {
    private View mView;
    private RecyclerView recyclerviewGoods;
    private QuickAdapter mAdapter;
    LoadingLayout mLoadingLayout;
    private SmartRefreshLayout refreshLayout;
    LinearLayoutManager linearLayoutManager;
    GetDataTask getDataTask;
    LayoutInflater inflater;
    MessageDialog dialog;
    TextView textView1;
    /**
     * Fee text from getDMFee. All three kinds of worker write it, and it is shown with a 元 suffix
     * once it is non-null. A failed fee request keeps the previous value.
     */
    String todayDueInterest;
    AutoRefreshThread autoRefreshThread;
    SellTask sellTask;
    public static TransactionFragment12 newInstance() {
        return new TransactionFragment12();
    }

    /**
     * Builds the list, starts the first "refresh" load unless one is still running, and starts the
     * auto-refresh thread if none exists. Every load start in this class uses the same
     * null-or-FINISHED check, so at most one GetDataTask runs at a time. A load asked for while
     * one runs is dropped, not queued.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        mView = inflater.inflate(R.layout.fragment_transaction12, container, false);
        findViewById(mView);
        initData();
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
        if(autoRefreshThread==null){
            autoRefreshThread=new AutoRefreshThread();
            autoRefreshThread.start();
        }
        return mView;
    }

    /**
     * Next page to request. It starts at 1, is reset to 1 by every refresh, and advances only
     * after a page loads successfully. havemore turns false once a page comes back short.
     */
    int currentPage = 1;
    boolean havemore = true;

    /**
     * Reloads from page 1 in the background. It returns early while refreshLayout is still null,
     * that is before onCreateView has bound the views that onPostExecute uses.
     */
    public void refresh() {
        if (refreshLayout == null) {
            return;
        }
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
    }
    /**
     * Same as refresh, but passes "refreshadd". In that mode onPostExecute holds back a pending
     * first row and AddThread slides it in separately.
     */
    public void refreshadd() {
        if (refreshLayout == null) {
            return;
        }
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refreshadd");
        }
    }
    private void findViewById(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerviewGoods = view.findViewById(R.id.recyclerview_goods);
        mLoadingLayout = view.findViewById(R.id.loading);
        textView1=view.findViewById(R.id.textView1);
    }

    // 初始化recyclerview
    private void initData() {
        // With auto load-more on, scrolling to the end fires onLoadMore, which fetches the next
        // page with "more".
        refreshLayout.setEnableAutoLoadMore(true);
        mAdapter = new QuickAdapter();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerviewGoods.setLayoutManager(linearLayoutManager);
        recyclerviewGoods.setAdapter(mAdapter);
        recyclerviewGoods.setItemAnimator(new SlideDownAlphaAnimator());
        // Half-second add and remove animations, played when addItem and removeItem notify
        // single-row changes.
        recyclerviewGoods.getItemAnimator().setAddDuration(500);
        recyclerviewGoods.getItemAnimator().setRemoveDuration(500);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "more");
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop ended the auto-refresh thread, so a new one starts when the fragment is shown again.
        if(autoRefreshThread==null){
            autoRefreshThread=new AutoRefreshThread();
            autoRefreshThread.start();
        }
    }

    @Override
    public void onStop() {
        // Cancelling the load and interrupting the auto-refresh thread stop background fetches
        // while the fragment is not visible. The thread exits at its next sleep, and onResume
        // starts a new one. The cancelled load never reaches onPostExecute, so its indicators are
        // finished here.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
        }
        if(autoRefreshThread!=null)
            autoRefreshThread.interrupt();
        autoRefreshThread=null;
        super.onStop();
    }

    /**
     * Loads one page of 30 rows and the fee figure off the main thread. The single argument is
     * "refresh", "refreshadd" or "more". It returns "intent" when the list request succeeded and
     * an empty string otherwise, and onPostExecute branches on that value.
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
        String param = "";
        String errormsg;

        @Override
        protected String doInBackground(String... params) {
            param = params[0];
            // Both refresh modes start over: page 1, more data assumed, and prodList emptied
            // before the request. A failed refresh therefore leaves the list empty, and
            // onPostExecute shows the empty view.
            if (param.startsWith("refresh")) {
                currentPage = 1;
                havemore = true;
                prodList.clear();
            }

            JsonReData jsonReData = DMJson.getContractSettleList("001", "30", String.valueOf(currentPage));
            JsonReData jsonReData2 = DMJson.getDMFee();
            if (jsonReData.isSuss()) {
                remaps = (List<Map<String, Object>>) jsonReData.getDefaultValue();
                // Example: a refresh that succeeds leaves currentPage at 2, so the next "more"
                // asks for page 2. A failed request keeps the page number, so the same page is
                // asked for again.
                currentPage++;
                if(jsonReData2.isSuss()){
                    todayDueInterest=(String)jsonReData2.getDefaultValue();
                }
            }
            // Judged on remaps, which after a failed request still holds the last successful page.
            // A page of 12 rows sets havemore false, and a full page of 30 keeps it true. A null
            // list also ends paging.
            if (remaps == null || remaps.size() < 30) {
                havemore = false;
            }
            return jsonReData.isSuss() ? "intent" : "";
        }

        @Override
        protected void onPostExecute(String result) {
            if(todayDueInterest!=null){
                textView1.setText(todayDueInterest+"元");
            }
            // After a failed request remaps still holds the previous page, which is not appended again.
            if (remaps != null && "intent".equals(result)) {
                prodList.addAll(remaps);
            }

            if (prodList.size() == 0) {
                mLoadingLayout.showEmpty();
            } else {
                mLoadingLayout.showContent();
            }
            Map<String,Object> firstMap=null;
            // In "refreshadd" mode, a first row whose tradeStatus is false is taken out of
            // prodList before the adapter gets the list. The adapter gets that row back later
            // through message 100.
            if(param.equals("refreshadd")&&prodList.size()>0){
                if(!(Boolean) prodList.get(0).get("tradeStatus"))//委托单的情况
                    firstMap=prodList.remove(0);
            }

            // The adapter data is refilled from prodList, so what is shown matches prodList after
            // every load.
            mAdapter.replaceData(prodList);

            if (!havemore) {
                refreshLayout.finishLoadMoreWithNoMoreData(); //将不会再次触发加载更多事件
            } else {
                refreshLayout.resetNoMoreData();
            }
            // Both indicators are finished on every outcome, success or failure, so the pull-down
            // and load-more spinners close.
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
            // AddThread starts only after replaceData, so its message 100 inserts the held row at
            // position 0 of the new list.
            if(param.equals("refreshadd")&&firstMap!=null){
                addThread=new AddThread(firstMap);
                addThread.start();
            }
        }
    }

    AddThread addThread;
    /**
     * Follows a pending order that refreshadd held back. After 800 ms it asks myHandler to insert
     * the row at the top. It then polls page 1 every 10 seconds, at most 10 times, until the same
     * orderId comes back with tradeStatus true. An interrupt during either sleep ends it. While it
     * is alive, AutoRefreshThread skips its fetches.
     */
    class AddThread extends Thread{
        Map<String,Object> item=null;
        public AddThread(Map<String,Object> item){
            this.item=item;
        }
        @Override
        public void run() {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            Message message=myHandler.obtainMessage();message.what=100;message.obj=item;myHandler.sendMessage(message);

            // Example: if the order reports tradeStatus true on the third poll, about 30.8 seconds
            // after start, the row is replaced and the thread ends. If it never does, the thread
            // stops after about 100.8 seconds without changing the row.
            for(int i=0;i<10;i++) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                JsonReData jsonReData = DMJson.getContractSettleList("001", "30", "1");
                JsonReData jsonReData2 = DMJson.getDMFee();
                if (jsonReData.isSuss()) {
                    if (jsonReData2.isSuss()) {
                        todayDueInterest = (String) jsonReData2.getDefaultValue();
                    }
                    List<Map<String, Object>> remaps = (List<Map<String, Object>>) jsonReData.getDefaultValue();
                    for (Map<String, Object> map : remaps) {
                        // A matching orderId alone is not enough. The row is replaced only once
                        // the server marks it traded, so a still-pending order keeps being polled.
                        if (map.get("orderId").equals(item.get("orderId"))&&(Boolean) map.get("tradeStatus")) {
                            int index=findAdapterPosition((String)map.get("orderId"));
                            if(index!=-1){
                                // The row is written into the adapter's list from this worker
                                // thread. Message 101 then redraws the list and the fee text on
                                // the handler's thread. If the row is no longer in the adapter,
                                // polling goes on.
                                mAdapter.getData().set(index,map);
                                myHandler.sendEmptyMessage(101);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Worker threads send it 100 to insert a row at the top, and 101 to redraw after
     * they have changed the data.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 100://添加
                    Map<String,Object> map=(Map<String,Object>)msg.obj;
                    if(map!=null){
                        mAdapter.addItem(0,map);
                        recyclerviewGoods.scrollToPosition(0);
                    }
                    break;
                case 101://更新列表
                    if(todayDueInterest!=null){
                        textView1.setText(todayDueInterest+"元");
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Removes the row with the given orderId from prodList and returns its former index. It
     * returns -1 when the id is empty, prodList is null or nothing matches. With duplicate ids the
     * loop keeps the last match, and only that one is removed.
     */
    public int removeOrder(String id) {
        int index = -1;
        if (prodList != null && !id.equals("")) {
            for (int i = 0; i < prodList.size(); i++) {
                if (id.equals(prodList.get(i).get("orderId"))) {
                    index = i;
                }
            }
            if (index != -1)
                prodList.remove(index);
            return index;
        }
        return index;
    }

    /**
     * Same search as removeOrder but over the adapter data, and nothing is removed. Returns -1 for
     * an empty id or no match.
     */
    public int findAdapterPosition(String id) {
        int index = -1;
        if (mAdapter.getData() != null && !id.equals("")) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (id.equals(mAdapter.getData().get(i).get("orderId"))) {
                    index = i;
                }
            }
            return index;
        }
        return index;
    }
    /**
     * Rows loaded so far, in display order. GetDataTask appends to it, removeOrder deletes from
     * it, and AutoRefreshThread replaces it with a copy of the adapter data.
     */
    List<Map<String, Object>> prodList=new ArrayList<>();
    /**
     * Last page returned by a successful list request; a failed request leaves it unchanged.
     */
    List<Map<String, Object>> remaps=new ArrayList<>();
    /**
     * Binds one order map per row to item_transaction12 and wires the row's sell, add-deposit and
     * expand controls.
     */
    class QuickAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.item_transaction12);
        }

        /**
         * Inserts into the adapter's own list and notifies one insertion, so the slide-down
         * animation plays. prodList is not touched.
         */
        public void addItem(int position, Map<String, Object> item) {
            mData.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Treats -1, the not-found value from removeOrder, as nothing to do. An out-of-range index
         * is caught and only logged.
         */
        public void removeItem(int position) {
            if(position==-1)
                return;
            try {
                mData.remove(position);
                notifyItemRemoved(position);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }


        @Override
        protected void convert(BaseViewHolder helper, final Map<String, Object> item) {
            helper.setText(R.id.textView7, (String) item.get("stockName"))
                    .setText(R.id.textView19, (String) item.get("stockCode"))
                    .setText(R.id.textView124, item.get("floatingProfitLoss").toString())

                    .setText(R.id.textView120, "成本" + item.get("cost") + "元")
                    .setText(R.id.textView121, "现价" + item.get("trade") + "元")
                    .setText(R.id.textView122, "金额" + item.get("amount") + "元")
                    .setText(R.id.textView123, "持仓手数" + item.get("positions"))

                    .setText(R.id.textView87, "止损线-" + item.get("stopLoss") +"元")

                    .setText(R.id.textView88, "隔夜警戒线" + item.get("overnightLine") +"元")
                    .setText(R.id.textView89, item.get("remainingDepositAmount") +"元")

                    .setText(R.id.textView95, item.get("performanceBond")+"元")
                    .setText(R.id.textView15, item.get("addDepositAmount")+"元")

                    .setText(R.id.textView146, item.get("totalDeferredFee")+"元")
                    .setText(R.id.textView145, item.get("totalDeferredDays")+"天")
            .setText(R.id.textView144, (String) item.get("orderId"))

                    .setText(R.id.textView96, (String) item.get("buyDate") + " " + item.get("buyTime"))
            ;
            final TextView textView140 = helper.getView(R.id.textView140);
            // Traded rows get an active sell button and add-deposit control. Pending rows show
            // "委托中" with both disabled.
            if ((Boolean) item.get("tradeStatus")) {
                textView140.setText("卖  出");
                // buyDate is compared with today's date in yyyy-MM-dd form, so a row bought today
                // shows a disabled sell button.
                if (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(item.get("buyDate"))) {
                    textView140.setEnabled(false);
                } else
                    textView140.setEnabled(true);
                helper.getView(R.id.textView23).setEnabled(true);
            } else {
                textView140.setEnabled(false);
                textView140.setText("委托中");
                helper.getView(R.id.textView23).setEnabled(false);
            }

            // The profit figure is parsed from its text, so 12.5 shows red, -3 green and 0 grey.
            Float profitLoss = Float.valueOf(item.get("floatingProfitLoss").toString());
            if (profitLoss > 0)
                helper.setTextColor(R.id.textView124, Color.parseColor("#FF2D2C"));
            else if (profitLoss < 0) {
                helper.setTextColor(R.id.textView124, Color.parseColor("#10BB1F"));
            } else
                helper.setTextColor(R.id.textView124, Color.parseColor("#666666"));


            // Sell asks for confirmation first. Only the positive button starts SellTask, with the
            // row's orderId.
            textView140.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog=new MessageDialog(getActivity());
                    dialog.setMessage(item.get("stockName")+ " "+item.get("stockCode"));
                    dialog.setTitle("卖出确认");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sellView keeps the tapped button so SellTask can switch it to
                            // pending and back. It holds a single view, so it refers to the row
                            // confirmed last.
                            sellView=textView140;
                            sellTask=new SellTask();
                            sellTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.get("orderId").toString());
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Opens AddMoneyDialog for this order with its stopLoss and stopLossRate. toString is
            // called on both, so both fields must be present.
            helper.getView(R.id.textView23).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AddMoneyDialog(getActivity(), "dianmai", item.get("orderId").toString(), item.get("stopLoss").toString(),item.get("stopLossRate").toString()).show();
                }
            });
            final RelativeLayout relativeLayout2=helper.getView(R.id.relativeLayout2);
            // Tapping the row header toggles the detail area: it collapses when visible and
            // expands otherwise.
            helper.getView(R.id.relativeLayout1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(relativeLayout2.getVisibility()==View.VISIBLE) {
                        CollapseAnimator.collapse(relativeLayout2);
                    }
                    else{
                        CollapseAnimator.expand(relativeLayout2);
                    }
                }
            });
        }
    }

TextView sellView;
    /**
     * Sends one sell request for the orderId in params[0]. It returns "intent" on success,
     * otherwise the server's message, which onPostExecute shows as a toast.
     */
    private class SellTask extends AsyncTask<String, Void, String> {
String orderId;
        @Override
        protected String doInBackground(String... params) {
             orderId=params[0];
            // publishProgress runs onProgressUpdate on the main thread before the network call.
            // The button therefore turns to pending and the dialog closes while the request is
            // still out.
            publishProgress();
            JsonReData jsonReData = DMJson.sellNow(orderId,"","");
            if(jsonReData.isSuss())
                return "intent";
            else
                return jsonReData.getRespMsg();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if(sellView!=null) {
                sellView.setEnabled(false);
                sellView.setText("委托中");
            }
            dialog.dismiss();
        }

        @Override
        protected void onPostExecute(final String result) {
            // On success the row is removed locally at once rather than after a reload.
            if(result.equals("intent")){
                if(orderId!=null&&!orderId.equals("")) {
                    MsgUtil.sendToast(getActivity(), "right", "交易成功");
                    // The row leaves prodList through removeOrder and the adapter data through
                    // removeItem.
                    int index = removeOrder(orderId);
                    if(index!=-1){
                        mAdapter.removeItem(index);
                        recyclerviewGoods.scrollToPosition(0);
                    }
                }
                // MainActivity's myFragment is asked to refresh after every successful sale,
                // whether or not a row was removed here.
                MainActivity.instance.myFragment.refresh();
            }
            else {
                // On failure the button goes back to an enabled sell state, and the server's
                // message is shown.
                if(sellView!=null) {
                    sellView.setEnabled(true);
                    sellView.setText("卖  出");
                }

                MsgUtil.sendToast(getActivity(), "info", result);
            }
        }
    }
    /**
     * Every 3 seconds it fetches page 1 with up to 500 rows and writes each returned row over the
     * adapter row at the index where prodList holds the same orderId. Rows that are not returned
     * stay as they were, and no rows are added or removed here. Any exception in a pass is logged
     * and the loop goes on. Only an interrupt during the sleep ends it.
     */
    class AutoRefreshThread extends Thread{
        @Override
        public void run() {
            while(true){
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // Skipped while an AddThread is alive, so only one of the two threads writes
                // adapter rows at a time.
                if (addThread==null||(addThread!=null&&!addThread.isAlive())) {
                    try {
                        // A single request covers the first 500 rows, more than 16 pages of 30.
                        // Rows past the first 500 are not refreshed.
                        JsonReData jsonReData = DMJson.getContractSettleList("001", "500","1");
                        JsonReData jsonReData2 = DMJson.getDMFee();

                        if (jsonReData.isSuss()) {
                            if(jsonReData2.isSuss()){
                                todayDueInterest=(String)jsonReData2.getDefaultValue();
                            }
                            List<Map<String, Object>> list = (List<Map<String, Object>>) jsonReData.getDefaultValue();
                            for (Map<String, Object> map : list) {//对应重新设置数值
                                // Example: if prodList holds order A at index 4, the fresh map for
                                // A replaces adapter row 4.
                                for (int i = 0; i < prodList.size(); i++) {
                                    Map<String,Object> dest=prodList.get(i);
                                    if(map.get("orderId").equals(dest.get("orderId"))) {
                                        mAdapter.getData().set(i,map);
                                    }
                                }
                            }
                            // From here prodList is a copy of the adapter data, with the same rows in
                            // the same order; a shared list would lose two rows on a sale.
                            prodList=new ArrayList<>(mAdapter.getData());
                            myHandler.sendEmptyMessage(101);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
