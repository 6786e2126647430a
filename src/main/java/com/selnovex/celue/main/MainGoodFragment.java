/*
 * Shows a list of Master records fetched in the background, with the "reqType" argument choosing
 * both the data source and how each row is labelled. refresh() or a pull-to-refresh starts a
 * GetDataTask unless one is still running. The task swaps prodList off the main thread and numbers
 * its entries. onPostExecute then hands that list to the adapter and ends the refresh indicator.
 * Tapping a row moves MainActivity to page 2 and loads that row's stock code into its transaction
 * fragment.
 */
package com.selnovex.celue.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.selnovex.celue.model.Master;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MainGoodFragment extends Fragment{
    private RecyclerView recyclerviewGoods;
    private QuickAdapter mAdapter;
    String reqType;
    /**
     * Assigned in doInBackground on a pool thread and read on the main thread by initdata and
     * onPostExecute; each successful load replaces the whole list rather than editing the old one.
     */
    List<Master> prodList=new ArrayList<>();
    private View mView;
    private SmartRefreshLayout refreshLayout;

    /**
     * reqType travels in the arguments Bundle, which Android restores when it recreates the
     * fragment; both onCreateView and refresh read it from there.
     */
    public static MainGoodFragment newInstance(String reqType) {
        MainGoodFragment fragment = new MainGoodFragment();
        Bundle args = new Bundle();
        args.putString("reqType", reqType);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_goods, container, false);
        this.reqType = getArguments().getString("reqType");
        refreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refreshLayout);
        recyclerviewGoods = (RecyclerView) mView.findViewById(R.id.recyclerview_goods);
        initdata();
        return mView;
    }

    private void initdata() {
        refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        mAdapter = new QuickAdapter();
        recyclerviewGoods.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerviewGoods.setAdapter(mAdapter);
        // A load that refresh() finished before the view existed is shown now.
        mAdapter.replaceData(prodList);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // At most one task runs at a time: a pull made while a load is in progress starts
                // nothing, and the running task's onPostExecute is what stops the indicator.
                if (getDataTask == null
                        || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's rows; prodList may already hold a reload that
                // onPostExecute has not shown yet.
                Master master=mAdapter.getData().get(position);
                MainActivity.instance.transactionFragment.refresh(master.getStockCode());
                MainActivity.instance.setCurrentItem(2);
                // A value of 1 also switches the transaction fragment to tab 1 and, once its inner
                // fragment2 exists, that fragment to tab 0; any other value leaves those tabs as
                // they are.
                if(1==master.getInContractsPool()){
                    MainActivity.instance.transactionFragment.setCurrentItem(1);
                    if(MainActivity.instance.transactionFragment.transactionFragment2!=null){
                        MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(0);
                    }
                }
            }
        });
    }


    class QuickAdapter extends BaseQuickAdapter<Master, BaseViewHolder> {

        public QuickAdapter(){
            super(R.layout.item_main);
        }
        @Override
        protected void convert(BaseViewHolder helper, Master item) {
            // These three fields are filled for every reqType. Only "01" and "02" fill the label
            // and value fields below, so any other type leaves them unset.
            helper.setText(R.id.textView1, item.getPhone())
                    .setText(R.id.textView3, item.getStockName())
                    .setText(R.id.textView4,item.getStockCode());
            // "01" rows show share count, trade time and buy amount; "02" rows show buy price, the
            // 1-based rank from setIndex and profit percent, e.g. rank 3 reads "第3名".
            if ("01".equals(reqType)) {
                helper.setText(R.id.textView5, "购买股数")
                        .setText(R.id.textView6, String.valueOf(item.getBuyNumberText()))
                        .setText(R.id.textView2, item.getTradeTimeDesc())
                        .setText(R.id.textView7, "点买金额")
                        .setText(R.id.textView8, String.valueOf(item.getBuyAmount()));
            } else if ("02".equals(reqType)) {
                helper.setText(R.id.textView5, "买入价格")
                        .setText(R.id.textView6, String.valueOf(item.getBuyPrice()))
                        .setText(R.id.textView2, "第"+item.getIndex()+"名")
                        .setText(R.id.textView7, "盈利率")
                        .setText(R.id.textView8, String.valueOf(item.getTradeProfitLossPercent())+"%");
            }
        }
    }


    public void refresh() {
        // May run before onCreateView, which also reads reqType from the arguments.
        reqType = getArguments().getString("reqType");
        if (getDataTask == null
                || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            // The "refresh" parameter, like the absent one from the pull listener, is not read by
            // doInBackground; only reqType decides what is fetched.
            getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"refresh");
        }
    }

    GetDataTask getDataTask;
    private class GetDataTask extends AsyncTask<String, Void, String> {
        String errormsg;
        @Override
        protected String doInBackground(String... params) {
            JsonReData jsonReData = null;
            if ("01".equals(reqType)){
                jsonReData = MainJson.getNewTransactionList();
            }else if ("02".equals(reqType)){
                jsonReData=MainJson.getMasterList();
            }
            // An unknown reqType, a null reply or a failed reply keeps the previous prodList.
            // onPostExecute still runs, redisplays the old list and stops the spinner.
            if (jsonReData == null) {
                return "";
            } else if (!jsonReData.isSuss()) {
                return "";
            }
            prodList= (List<Master>) jsonReData.getDefaultValue();
            // ranks are 1-based
            for (int i=1;i<=prodList.size();i++){
                Master master=prodList.get(i-1);
                master.setIndex(i);
            }
            return "intent";
        }

        @Override
        protected void onPostExecute(String s) {
            // Both views are null if the task finishes before onCreateView; initdata then picks up
            // prodList itself.
            if(mAdapter!=null){
                mAdapter.replaceData(prodList);
                mAdapter.notifyDataSetChanged();
            }
            if(refreshLayout!=null){
                // Each load fetches the whole list in one request, so load-more is marked
                // exhausted, and both indicators are closed without delay.
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
