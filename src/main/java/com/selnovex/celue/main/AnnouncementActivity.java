/*
 * Shows the announcement list in a pull-to-refresh RecyclerView with a loading/empty state, and
 * filters it in memory from a search box. Each load runs in GetDataTask off the UI thread, and
 * onPostExecute copies the result into prodList, which feeds the adapter and is the list the
 * filter reads. onCreate, refresh() and both swipe listeners all start a load through the same
 * guard, so at most one task runs at a time and a request made while one is running is dropped.
 * Typing in the box never sends a new request.
 */
package com.selnovex.celue.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.MainJson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnouncementActivity extends AppCompatActivity {
    ActionBar actionBar;
    EditText editText;
    GetDataTask getDataTask;
    LayoutInflater inflater;
    /**
     * The full loaded list. It is changed only on the UI thread in onPostExecute; the search
     * filter builds subsets from it, and clearing the box shows it again.
     */
    List<Map<String, Object>> prodList = new ArrayList<Map<String, Object>>();
    /**
     * Written by doInBackground on the worker thread and read in onPostExecute, which AsyncTask
     * runs after it. It holds the last successful reply, because a request that fails leaves it as
     * it was.
     */
    List<Map<String, Object>> remaps = new ArrayList<Map<String, Object>>();
    LoadingLayout mLoadingLayout;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerviewGoods;
    private QuickAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        actionBar = new ActionBar(this);
        actionBar.getTitle().setText("通告");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading);
        recyclerviewGoods = (RecyclerView) findViewById(R.id.recyclerview_goods);
        editText = (EditText) findViewById(R.id.editText);
        initData();
        // The first load runs as "refresh", so onPostExecute clears prodList before appending.
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
    }
    /**
     * Public entry for a reload. It returns without doing anything if called before onCreate has
     * found refreshLayout.
     */
    public void refresh() {
        if (refreshLayout==null) {
            return;
        }
        if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            getDataTask = new GetDataTask();
            getDataTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
        }
    }
    /*
    下拉刷新和上拉加载更多
     */
    private void initData() {
        // The adapter is attached here, before any task can finish, because onPostExecute calls
        // replaceData on mAdapter.
        mAdapter = new QuickAdapter();
        recyclerviewGoods.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewGoods.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more passes "more", so onPostExecute appends the reply to the current list
                // instead of replacing it.
                if (getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getDataTask = new GetDataTask();
                    getDataTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, "more");
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is a plain substring match, not a regular expression. Name, code and
                // stockJianpin are lowercased as well, so all three match regardless of case.
                String keyword = s.toString().toLowerCase();
                // An empty box restores the whole list. Example: typing "AB" gives keyword "ab",
                // which keeps an item whose stockCode is "00ab1" and drops one whose three fields
                // contain no "ab"; deleting back to empty shows every item again.
                if (keyword.length() < 1) {
                    mAdapter.replaceData(prodList);
                } else {
                    List<Map<String, Object>> res = new ArrayList<>();
                    for (Map<String, Object> item : prodList) {
                        String stockName = ((String) item.get("stockName")).toLowerCase();
                        String stockCode = ((String) item.get("stockCode")).toLowerCase();
                        String stockPinyin = ((String) item.get("stockJianpin")).toLowerCase();
                        if (stockName.contains(keyword) || stockCode.contains(keyword) || stockPinyin.contains(keyword)) {
                            res.add(item);
                        }
                    }
                    mAdapter.replaceData(res);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled only when the screen goes, since onPostExecute would then not run and finish
        // the refresh indicators; a load left running while the screen is stopped still ends them.
        if (getDataTask != null) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        super.onDestroy();
    }
    /**
     * The single argument, "refresh" or "more", is saved in param on the worker thread and read in
     * onPostExecute. The returned string is ignored, and the data travel through remaps.
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
        String param = "";
        String errormsg;
        @Override
        protected String doInBackground(String... params) {
            param = params[0];
            // Sends the same two arguments, "15" and "1", on every load; remaps is updated only
            // when the reply reports success.
            JsonReData re = MainJson.getAnnouncementList("15", String.valueOf(1));
            if (re.isSuss()) {
                remaps = (List<Map<String, Object>>) re.getDefaultValue();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            // "refresh" empties prodList here on the UI thread, where the filter reads it, and
            // "more" keeps it so the result is appended.
            if ("refresh".equals(param)) {
                prodList.clear();
            }
            if (remaps != null) {
                prodList.addAll(remaps);
            }
            // If the list is empty after the merge, the loading layout shows its empty state
            // instead of the list.
            if (prodList.size() == 0) {
                mLoadingLayout.showEmpty();
            } else {
                mLoadingLayout.showContent();
            }
            mAdapter.replaceData(prodList);
            mAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
            // Both indicators are closed with no delay after every load, whether it was a refresh
            // or a load-more.
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh(0);
        }
    }


    /**
     * Binds each map to one item_announcement row, putting stockName, stockCode and cause into the
     * three text views.
     */
    class QuickAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

        public QuickAdapter() {
            super(R.layout.item_announcement);
        }

        @Override
        protected void convert(BaseViewHolder helper, Map<String, Object> item) {
            helper.setText(R.id.textView1, (String) item.get("stockName"))
                    .setText(R.id.textView2, (String) item.get("stockCode"))
                    .setText(R.id.textView3, (String) item.get("cause"));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, ended again in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
