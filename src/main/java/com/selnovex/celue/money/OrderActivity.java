/*
 * Shows a paged, filterable list of account flow records grouped under date headers, plus a daily
 * income and outcome summary. onCreate builds the year, month and day wheel items, wires the
 * filter dropdown, pull-to-refresh and load-more, then starts the first GetDataTask. Each
 * GetDataTask reads the shared type and currentPage fields, requests a page of 20 and merges the
 * rows into OrderListAdapter on the UI thread. Choosing the date entry in the dropdown opens a
 * three-wheel dialog whose OK button runs GetTodayTask, which swaps the list for the summary panel
 * until a later list load swaps it back. Each task is started only when no earlier task of the
 * same kind is still running.
 */
package com.selnovex.celue.money;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.ActionBar;
import com.selnovex.celue.basic.wheelview.BottomDialog;
import com.selnovex.celue.basic.wheelview.MyItem;
import com.selnovex.celue.basic.wheelview.WheelView;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.json.ProductJson;
import com.selnovex.celue.model.Order;
import com.selnovex.celue.util.DensityUtil;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OrderActivity extends Activity {
	
	private StickyListHeadersListView listview;
	private SmartRefreshLayout refreshLayout;
	
	private OrderListAdapter mAdapter;
	private View loading;
	
	/**
	 * The task of the current list load; it is replaced only once finished, so refresh and
	 * load-more requests arriving during a load are dropped rather than queued.
	 */
	private GetDataTask getDataTask;
	
	RelativeLayout relativeLayout;
	RelativeLayout relativeLayout1;
	ImageView more;
	LinearLayout linearLayout1;
	ActionBar actionBar;
	
	/**
	 * Next page number to request, starting at 1; GetDataTask advances it after each successful
	 * page and resets it to 1 for a refresh.
	 */
	int currentPage = 1;
	/**
	 * Cleared when a page returns fewer than 20 rows, which switches the load-more footer to its
	 * no-more-data state.
	 */
	boolean havemore = true;
	
	ListView typeList;
	SelectTypeAdapter adapter;
	
	GetTodayTask getTodayTask;
	
	TextView textView2;
	TextView textView4;
	TextView textView5;

	/**
	 * Filter key sent with each list request; "A" is the key of the first dropdown row, which
	 * matches selected = 0.
	 */
	String type = "A";

	/**
	 * Index of the highlighted dropdown row, read by SelectTypeAdapter.getView.
	 */
	int selected = 0;

	/**
	 * Last fetched page, written in the background and consumed by onPostExecute; a failed load
	 * replaces it with an empty list.
	 */
	List<Order> pageOrders = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		listview = (StickyListHeadersListView)findViewById(R.id.rotate_header_list_view);
		listview.setAreHeadersSticky(false);
		listview.setFastScrollEnabled(false);
		listview.setFastScrollAlwaysVisible(false);
		loading = findViewById(R.id.loading);
		relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
		relativeLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout1);
		textView2 = (TextView)findViewById(R.id.textView2);
		textView4 = (TextView)findViewById(R.id.textView4);
		textView5 = (TextView)findViewById(R.id.textView5);
		more = (ImageView)findViewById(R.id.more);
		actionBar = new ActionBar(this);
		linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		typeList = (ListView)findViewById(R.id.selectbank);
		
		
		years.clear();
		months.clear();
		days.clear();
		
		
		// The wheel offers the years from 2018 to the current one.
		for(int i=2018;i<=Calendar.getInstance().get(Calendar.YEAR);i++) {
			years.add(new MyItem(i+"",i+"年"));
		}
		
		// Keys come from FormatUtil.formatToday and labels append the unit character; the day
		// wheel lists 1 to 31 whatever month is chosen.
		for(int i=1;i<=12;i++) {
			months.add(new MyItem(FormatUtil.formatToday(i),FormatUtil.formatToday(i)+"月"));
		}
		for(int i=1;i<=31;i++) {
			days.add(new MyItem(FormatUtil.formatToday(i),FormatUtil.formatToday(i)+"日"));
		}
		
		// Header toggle: while the dropdown overlay is visible it rotates the arrow back and
		// slides the list away; otherwise it rotates the arrow by 180 degrees, shows the overlay
		// and slides typeList down from 338.4 dp above its resting place to 0.
		linearLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(relativeLayout.getVisibility()==View.VISIBLE) {
					ObjectAnimator.ofFloat(more, "rotation", 180f,0f,0f).setDuration(500).start();
					closeSelect();
				}else {
					ObjectAnimator.ofFloat(more, "rotation", 0f,180f,180f).setDuration(500).start();
					relativeLayout.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(typeList, "translationY", DensityUtil.dip2px(OrderActivity.this, -338.4f),0).setDuration(400).start();
				}
			}
		});
		
		
		adapter = new SelectTypeAdapter();
		typeList.setAdapter(adapter);
		
		typeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Column 0 of the row array is the filter key; the "Date" row does not filter the
				// list but asks for one day's totals instead.
				type = selectItems.get(position)[0].toString();
				if("Date".equals(type)) {
					
					selected = position;
					adapter.notifyDataSetChanged();
					ObjectAnimator.ofFloat(more, "rotation", 180f,0f,0f).setDuration(500).start();
					// Unlike closeSelect, the overlay is hidden at once without the slide-out
					// animation, so it does not sit over the dialog.
					relativeLayout.setVisibility(View.INVISIBLE);
					View view = LayoutInflater.from(OrderActivity.this).inflate(R.layout.dialog_select_city, null);
					
					WheelView wv1 = (WheelView) view.findViewById(R.id.wv1);
					WheelView wv2 = (WheelView) view.findViewById(R.id.wv2);
					WheelView wv3 = (WheelView) view.findViewById(R.id.wv3);
					
					// The stored positions make the wheels reopen on the last confirmed choice;
					// they start at 0, so the first opening shows 2018 and the first month and
					// day.
					wv1.setItems(years, yearPosition);
					wv2.setItems(months, monthPosition);
					wv3.setItems(days, dayPosition);
					
					TextView ok = (TextView)view.findViewById(R.id.tv_ok);
					TextView cancel = (TextView)view.findViewById(R.id.tv_cancel);

					ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							bottomDialog.dismiss();
							yearPosition =  wv1.getSelectedPosition();
							monthPosition =  wv2.getSelectedPosition();
							dayPosition =  wv3.getSelectedPosition();
							// The label and the request key are the three selections joined in
							// year, month, day order, so for year 2019 the key starts with "2019"
							// followed by the month and day keys.
							dateLabel = wv1.getSelectedItem()+wv2.getSelectedItem()+wv3.getSelectedItem();
							dateKey = wv1.getSelectedKey()+wv2.getSelectedKey()+wv3.getSelectedKey();
							// A confirm while a totals request is still running is ignored.
							if(getTodayTask==null || getTodayTask.getStatus()==Status.FINISHED) {
								getTodayTask = new GetTodayTask();
								getTodayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					});
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							bottomDialog.dismiss();
						}
					});
					// When a dialog is already showing, the freshly inflated view is discarded and
					// the visible dialog stays.
					if(bottomDialog!=null && bottomDialog.isShowing()) {
						;
					}else {
						bottomDialog = new BottomDialog(OrderActivity.this, R.style.ActionSheetDialogStyle);
						bottomDialog.setContentView(view);
						bottomDialog.show();
					}
					
				}else {
					selected = position;
					adapter.notifyDataSetChanged();
					ObjectAnimator.ofFloat(more, "rotation", 180f,0f,0f).setDuration(500).start();
					relativeLayout.setVisibility(View.INVISIBLE);
					// refresh() restarts at page 1 with the new type; the rows already shown are
					// cleared only when the answer arrives.
					refresh();
				}
			}
			
		});
		

		// Pull-down reloads from page 1 while load-more below appends the next page; both go
		// through the same running-task guard.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            	if(getDataTask==null||getDataTask.getStatus()==AsyncTask.Status.FINISHED) {
            		getDataTask = new GetDataTask();
            		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
            	}
            }
        });
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            	if(getDataTask==null||getDataTask.getStatus()==AsyncTask.Status.FINISHED) {
            		getDataTask = new GetDataTask();
            		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "more");
            	}
            }
        });
		
		
		// Tapping the dimmed overlay outside the list closes the dropdown.
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ObjectAnimator.ofFloat(more, "rotation", 180f,0f,0f).setDuration(500).start();
				closeSelect();
			}
		});
		
		mAdapter = new OrderListAdapter(this);
		listview.setAdapter(mAdapter);
		// The action bar back button first closes an open dropdown and only finishes the activity
		// when none is shown.
		actionBar.getBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(relativeLayout.getVisibility()==View.VISIBLE) {
					ObjectAnimator.ofFloat(more, "rotation", 180f,0f,0f).setDuration(500).start();
					closeSelect();
				}else {
					finish();
				}
			}
		});
		// The first load passes "more" rather than "refresh"; with currentPage already 1 and the
		// adapter empty, both fetch page 1 into an empty list.
		if(getDataTask==null||getDataTask.getStatus()==AsyncTask.Status.FINISHED) {
    		getDataTask = new GetDataTask();
    		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "more");
    	}
		// Registers this instance in the shared map under a fixed key; onDestroy removes it.
		MainActivity.appMap.put("OrderActivity", this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.appMap.remove("OrderActivity");
	}


	private void refresh() {
		if(getDataTask==null||getDataTask.getStatus()==AsyncTask.Status.FINISHED) {
    		getDataTask = new GetDataTask();
    		getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "refresh");
    	}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key closes the dropdown; returning true consumes it
		// so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			if(relativeLayout.getVisibility()==View.VISIBLE) {
				ObjectAnimator.ofFloat(more, "rotation", 180f,0f,0f).setDuration(500).start();
				closeSelect();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void closeSelect() {
		// Slides the list up by 338.4 dp, mirroring the open animation, and hides the overlay only
		// when the 400 ms animation ends so the slide stays visible.
		ObjectAnimator out =  ObjectAnimator.ofFloat(typeList, "translationY", 0f,DensityUtil.dip2px(OrderActivity.this, -338.4f)).setDuration(400);
		out.addListener(new AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				relativeLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationStart(Animator animation) {}
		});
		out.start();
	}
	
	private class GetDataTask extends AsyncTask<String, Void, String>{

		String errormsg;
		/**
		 * Set only for a "refresh" call; tells onPostExecute to empty the adapter before adding
		 * the new page.
		 */
		boolean refresh;
		@Override
		protected String doInBackground(String... params) {
			// "refresh" restarts from page 1 and empties the adapter when the answer arrives (on the
			// UI thread). Any other argument appends the next page to what is already shown.
			if("refresh".equals(params[0])) {
				currentPage = 1;
				havemore = true;
				refresh = true;
			}
			// Requests page currentPage of the current type with a page size of 20; the page
			// number advances only on success, so a failed load is retried at the same page.
			JsonReData jsonReData = ProductJson.getOrderList2(type,String.valueOf(currentPage),"20");
			if(jsonReData.isSuss()) {
				
				pageOrders = (List<Order>)jsonReData.getDefaultValue();
				currentPage++;
			}else {
				// Response code "0008" routes to the relogin flow with the server message instead
				// of a toast.
				if("0008".equals(jsonReData.getRespCode())) {
					errormsg = jsonReData.getRespMsg();
					return "login";
				}
				// No rows are added for a failed load, and its message is shown.
				pageOrders = new ArrayList<Order>();
				return jsonReData.getRespMsg();
	        }
			// For example, 20 rows keep havemore true with currentPage now 2, while 7 rows set it
			// false.
			if(pageOrders == null || pageOrders.size()<20) {
				havemore = false;
			}
			return "";
		}
		@Override
        protected void onPostExecute(String result) {
			// Every completed list load hides the daily summary panel and shows the list again.
			relativeLayout1.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			if("login".equals(result)) {
				MainActivity.instance.relogin(OrderActivity.this, errormsg);
				return;
			}
			// clean() does not notify the list; the following addAll does, so both changes reach
			// the view in one update.
			if(refresh) mAdapter.clean();
			if(pageOrders!=null) mAdapter.addAll(pageOrders);
			// An empty result means success; any other text is a server message shown as a toast.
			if(!"".equals(result)) MsgUtil.sendToast(OrderActivity.this, "error", result);
			
			// An empty adapter shows the no-item background image; otherwise the list background
			// is plain white.
			if(mAdapter.getOrders().size()==0) {
				listview.setBackgroundResource(R.drawable.noitem_bg);
			}else {
				listview.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			loading.setVisibility(View.INVISIBLE);
			
			// Footer state follows havemore from this load, so a refresh that returns a full page
			// re-enables load-more after an earlier end.
			if(!havemore) {
				refreshLayout.finishLoadMoreWithNoMoreData();
			}else {
				refreshLayout.resetNoMoreData();
			}
			// Both finish calls run on every completion because the same task serves
			// pull-to-refresh and load-more.
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadMore();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Totals for the chosen date, read by the keys "income" and "outcome" when GetTodayTask
	 * succeeds.
	 */
	Map<String,String> remap;
	// Loads the income/outcome totals for the date picked in the wheel dialog
	private class GetTodayTask extends AsyncTask<Void, Void, String>{
		String errormsg;
		@Override
		protected String doInBackground(Void... params) {
			// dateKey is set by the dialog's OK button before this task is started.
			JsonReData jsonReData = ProductJson.getOrderList1(dateKey);
			if(jsonReData.isSuss()) {
				remap = (Map<String,String>)jsonReData.getDefaultValue();
				// "intent" marks success; "login" and any other text are handled as in
				// GetDataTask.
				return "intent";
			}else {
				if("0008".equals(jsonReData.getRespCode())) {
					errormsg = jsonReData.getRespMsg();
					return "login";
				}
				return jsonReData.getRespMsg();
	        }
		}
		@Override
        protected void onPostExecute(String result) {
			if("login".equals(result)) {
				MainActivity.instance.relogin(OrderActivity.this, errormsg);
			}
			else if("intent".equals(result)) {
				textView5.setText(dateLabel);
				textView2.setText(remap.get("income"));
				textView4.setText(remap.get("outcome"));
				// The summary panel replaces the list until the next GetDataTask completes.
				relativeLayout1.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
			}else {
				MsgUtil.sendToast(OrderActivity.this, "error", result);
			}
		}
		
	}
	/**
	 * Display text and request key of the last confirmed date, built from the selected wheel
	 * items.
	 */
	String dateLabel;
	String dateKey;
	class SelectHolder{
		public TextView textView1;
		public ImageView imageView1;
	}
	
	/**
	 * Adapter for the filter dropdown; its constructor fills the outer selectItems list, which the
	 * row click handler also reads, so it is built in onCreate before any click.
	 */
	class SelectTypeAdapter extends BaseAdapter{
		public SelectTypeAdapter() {
			// Each entry is {filter key, label}; keys "A", "C", "D", "I", "P" and "R" go to the
			// server as the type, while "Date" opens the date dialog.
			selectItems = new ArrayList<Object[]>();
			selectItems.add(new Object[] {"A","全部"});
			selectItems.add(new Object[] {"C","充值"});
			selectItems.add(new Object[] {"D","提现"});
			selectItems.add(new Object[] {"I","投资"});
			selectItems.add(new Object[] {"P","收益"});
			selectItems.add(new Object[] {"R","红包"});
			selectItems.add(new Object[] {"Date","日期"});
		}
		@Override
		public int getCount() {
			return selectItems.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads selectItems directly by position, so getItem and getItemId
			// return placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectHolder holder;
	        View v = convertView;
	        if (v == null) {
	        	holder = new SelectHolder();
	            v = LayoutInflater.from(OrderActivity.this).inflate(R.layout.item_selectorder, null);
	            holder.imageView1 = (ImageView)v.findViewById(R.id.imageView1);
	            holder.textView1 = (TextView)v.findViewById(R.id.textView1);
	            v.setTag(holder);
	        } else {
	            holder = (SelectHolder) v.getTag();
	        }
			
			Object[] object = selectItems.get(position);
			// The highlighted row shows its check image and blue text; others hide the image with
			// INVISIBLE so the row layout keeps its space.
			if(selected ==position) {
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.textView1.setTextColor(Color.parseColor("#2887cd"));
			}else {
				holder.imageView1.setVisibility(View.INVISIBLE);
				holder.textView1.setTextColor(Color.parseColor("#666666"));
			}
			
			holder.textView1.setText((String)object[1]);
			return v;
		}
		
	}
	
	
	List<Object[]> selectItems;
	
	List<MyItem> years = new ArrayList<MyItem>();
	List<MyItem> months = new ArrayList<MyItem>();
	List<MyItem> days = new ArrayList<MyItem>();
	
	int yearPosition = 0;
	int monthPosition = 0;
	int dayPosition = 0;
	
	private BottomDialog bottomDialog;

	
	class LineHolder{
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
		public TextView textView5;
		public TextView textView6;
		public ImageView imageView1;
		public RelativeLayout relativeLayout1;
	}
	
	
	class HeaderViewHolder {
	    TextView text;
	}
	
	
	/**
	 * List adapter with date headers; rows are appended page by page through addAll and emptied
	 * through clean, and the SectionIndexer methods return fixed values, matching the fast scroll
	 * disabled in onCreate.
	 */
	class OrderListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer{

		List<Order> orders = new ArrayList<Order>();
		Context context;
		private LayoutInflater mInflater;
		
		public OrderListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public void addAll(List<Order> list) {
			orders.addAll(list);
			notifyDataSetChanged();
		}
		
		public List<Order> getOrders(){
			return orders;
		}
		
		public void clean() {
			orders.clear();
		}
		
		@Override
		public int getCount() {
			if(orders==null) {
				return 0;
			}
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LineHolder holder;
	        View v = convertView;
	        if (v == null) {
	        	holder = new LineHolder();
	            v = mInflater.inflate(R.layout.item_order2, null);
	            holder.textView1 = (TextView) v.findViewById(R.id.textView1);
	            holder.textView2 = (TextView) v.findViewById(R.id.textView2);
	            holder.textView3 = (TextView) v.findViewById(R.id.textView3);
	            holder.textView4 = (TextView) v.findViewById(R.id.textView4);
	            holder.textView5 = (TextView) v.findViewById(R.id.textView5);
	            holder.textView6 = (TextView) v.findViewById(R.id.textView6);
	            holder.imageView1 = (ImageView)v.findViewById(R.id.imageView1);
	            v.setTag(holder);
	        } else {
	            holder = (LineHolder) v.getTag();
	        }
	        Order  order = orders.get(position);
	        holder.textView1.setText(order.getItem());
	        holder.textView2.setText(order.getDateDesc()+" "+order.getTimeDesc());
	        
	        // The icon follows the flow type; "C" and "P" share the same drawable.
	        if("C".equals(order.getFlowType())) {
	        	holder.imageView1.setImageResource(R.drawable.shouru);
	        }else if("D".equals(order.getFlowType())) {
	        	holder.imageView1.setImageResource(R.drawable.tixian2);
	        }else if("I".equals(order.getFlowType())) {
	        	holder.imageView1.setImageResource(R.drawable.zhichu);
	        }else if("R".equals(order.getFlowType())) {
	        	holder.imageView1.setImageResource(R.drawable.hongbao);
	        }else if("P".equals(order.getFlowType())) {
	        	holder.imageView1.setImageResource(R.drawable.shouru);
	        }
	        
	        // Positive amounts get the income label in red; zero and negative amounts fall into
	        // the outcome branch in green.
	        if(order.getIncomeOutcome()>0) {
	        	holder.textView3.setText("收入");
		        holder.textView4.setTextColor(Color.parseColor("#FF2D2C"));
	        }else {
	        	holder.textView3.setText("支出");
		        holder.textView4.setTextColor(Color.parseColor("#10BB1F"));
	        }
	        
	        holder.textView4.setText(FormatUtil.formatMoney(Double.valueOf(order.getIncomeOutcome())));
	        holder.textView6.setText(FormatUtil.formatMoney(Double.valueOf(order.getAccountBalance())));
			
			return v;
		}
		
		
		@Override
	    public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
	        View v = convertView;
	        if (v == null) {
	        	holder = new HeaderViewHolder();
	            v = mInflater.inflate(R.layout.item_stickyheader, parent, false);
	            holder.text = (TextView) v.findViewById(R.id.textView1);
	            v.setTag(holder);
	        } else {
	            holder = (HeaderViewHolder) v.getTag();
	        }
	        // Header text is the row's date and weekday, the same string getHeaderId below groups
	        // by.
	        Order  order = orders.get(position);
	        holder.text.setText(order.getDateDesc()+" "+order.getWeek());
	        return v;
	    }

	    @Override
	    public long getHeaderId(int position) {
	    	Order  order = orders.get(position);
	        // Rows whose date-and-weekday strings are equal get the same id, so consecutive orders
	        // from one day share one header.
	        return (order.getDateDesc()+" "+order.getWeek()).hashCode();
	    }
		
		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the page session start to Umeng analytics; paired with the call in onPause
		// below.
		MobclickAgent.onResume(this);  
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

}
