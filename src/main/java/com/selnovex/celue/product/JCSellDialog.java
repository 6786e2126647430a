/*
 * Shows a full-screen popup for selling an existing order, either at the current trade price or at
 * a price the user types, and sends the request through JCJson.sellNow on a background AsyncTask.
 * The constructor fills in the name and price, wires the radio group that locks or unlocks the
 * amount field, makes barview2 visible and plays a pop-in animation, and show() attaches the
 * window. The caller can push new prices through updateTrade while the popup is open. On success
 * SellTask disables the caller's sell view, refreshes the order list and closes the popup; on
 * failure it toasts and leaves the popup open for another try.
 */
package com.selnovex.celue.product;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nukc.amountview.AmountView;
import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.XRadioGroup;
import com.selnovex.celue.json.JCJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.util.FormatUtil;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class JCSellDialog extends PopupWindow {

    /**
     * The sell request in progress; a new one starts only when none exists or the last has
     * FINISHED, so repeated taps send one request at a time.
     */
    SellTask sellTask;
    private  RelativeLayout relativeLayout12;
    private  TextView title1,textView2,textView29;
    private  Button negativeButton,positiveButton;
    private LinearLayout linearLayout1;
    private  RadioButton title,title2;
    private AmountView amountSell;
    /**
     * dismiss() acts only while this is true; it starts true and nothing in this class changes it.
     */
    boolean cancelable = true;
    boolean showerror = false;
    Activity activity;
    View rootView;
    /**
     * trade holds the latest price: the fixed-price mode shows it, and updateTrade replaces it.
     */
    private String stockCode,orderId,trade,cost,positionsText;
    /**
     * The caller's view, which may be null; on success it is disabled and given a status text.
     */
    private TextView sellView;
    private XRadioGroup radiogroup10;
    View barview2;
    private String amount;

    public JCSellDialog(final Activity activity, TextView sellView, String name, String stockCode, String orderId, final String trade, String cost, String positionsText, String amount){
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_sellcontract, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        relativeLayout12 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout12);
        title1 = (TextView) rootView.findViewById(R.id.title1);
        linearLayout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        negativeButton = (Button) rootView.findViewById(R.id.negativeButton);
        positiveButton = (Button) rootView.findViewById(R.id.positiveButton);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        radiogroup10 = (XRadioGroup) rootView.findViewById(R.id.radiogroup10);
        title = (RadioButton) rootView.findViewById(R.id.title);
        title2 = (RadioButton) rootView.findViewById(R.id.title2);
        amountSell = (AmountView) rootView.findViewById(R.id.amount_sell);

        textView29 = (TextView) rootView.findViewById(R.id.textView29);
        this.stockCode = stockCode;
        this.sellView = sellView;
        this.trade = trade;
        this.cost = cost;
        this.orderId = orderId;
        this.positionsText = positionsText;
        this.amount = amount;


        textView29.setText(name+"("+stockCode+")");
        amountSell.setText(FormatUtil.formatMoney(trade));
        // Checking the title option locks the amount field and resets it to the latest trade
        // price, discarding any typed price, and any other option unlocks the field for typing.
        // The field trade is read rather than the constructor argument, so prices from updateTrade
        // are used.
        radiogroup10.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, int checkedId) {
                if(checkedId==R.id.title){
                    amountSell.setEnabled(false);
                    amountSell.setSelected(false);
                    amountSell.setText(FormatUtil.formatMoney(JCSellDialog.this.trade));
                }else{
                    amountSell.setEnabled(true);
                    amountSell.setSelected(true);
                }
            }
        });
        // The field starts locked, matching the fixed-price mode, and the group unlocks it only
        // after a change to another option.
        amountSell.setEnabled(false);
        amountSell.setSelected(false);




        // barview2 comes from the host activity's layout; on KitKat and later it is shown while
        // the popup is up and hidden when it closes or fails to show.
        barview2 = activity.findViewById(R.id.barview2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2!=null) {
            barview2.setVisibility(View.VISIBLE);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

        // Scale runs 0.3 → 1.2 → 1.0 over 600 ms with the 1.2 peak at 300 ms, and alpha rises from
        // 0.3 to 1 over 400 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.
                ofFloat(relativeLayout12, "scaleX", 0.3f, 1.2f, 1.0f).setDuration(600);
        ObjectAnimator scaleYAnimator = ObjectAnimator.
                ofFloat(relativeLayout12, "scaleY", 0.3f, 1.2f, 1.0f).setDuration(600);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(relativeLayout12, "alpha", 0.3f, 1f).setDuration(400);


        animatorSet.playTogether(scaleXAnimator, scaleYAnimator , alphaAnimator);
        animatorSet.start();



        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sellTask==null || sellTask.getStatus() == AsyncTask.Status.FINISHED) {
                    sellTask = new SellTask();
                    // The order id and the amount field's current text are read on the UI thread
                    // at tap time and passed as params[0] and params[1]; the popup stays open
                    // until the task succeeds.
                    sellTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{JCSellDialog.this.orderId,JCSellDialog.this.amountSell.getText()});
                }

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



    /**
     * Same shrink-and-fade as dismiss(), but it ignores cancelable; scale lasts 400 ms and alpha
     * 300 ms, so the window is removed at 400 ms.
     */
    public void close(){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

        ObjectAnimator scaleXAnimator = ObjectAnimator.
                ofFloat(relativeLayout12, "scaleX", 1.0f, 1.2f, 0.3f).setDuration(400);
        ObjectAnimator scaleYAnimator = ObjectAnimator.
                ofFloat(relativeLayout12, "scaleY", 1.0f, 1.2f, 0.3f).setDuration(400);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(relativeLayout12, "alpha", 1f, 0.3f).setDuration(300);

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator , alphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2!=null) {
                    barview2.setVisibility(View.GONE);
                }

                try{
                    // Calls PopupWindow's own dismiss, so the end of the animation does not
                    // re-enter the override and start another animation.
                    JCSellDialog.super.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    @Override
    public void dismiss(){
        if(cancelable) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());

            ObjectAnimator scaleXAnimator = ObjectAnimator.
                    ofFloat(relativeLayout12, "scaleX", 1.0f, 1.2f, 0.3f).setDuration(400);
            ObjectAnimator scaleYAnimator = ObjectAnimator.
                    ofFloat(relativeLayout12, "scaleY", 1.0f, 1.2f, 0.3f).setDuration(400);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(relativeLayout12, "alpha", 1f, 0.3f).setDuration(300);

            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2!=null) {
                        barview2.setVisibility(View.GONE);
                    }

                    try{
                        JCSellDialog.super.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }



    /**
     * Chooses between the two sellNow calls by the radio state and returns "intent" on success or
     * the server message otherwise.
     */
    private class SellTask extends AsyncTask<String, Void, String> {
        String orderId;
        String sellPrice;
        protected String doInBackground(String... params) {
            this.orderId = params[0];
            this.sellPrice = params[1];
            JsonReData jsonReData;
            // With the title option checked only the order id is sent; otherwise the amount text
            // is sent as the sell price, unparsed, whether it was formatted by FormatUtil or
            // typed.
            if(title.isChecked()) {
                jsonReData = JCJson.sellNow(orderId);
            }else{
                jsonReData = JCJson.sellNow(orderId, sellPrice);
            }
            if (jsonReData.isSuss()) {
                return "intent";
            }
            return jsonReData.getRespMsg();
        }

        protected void onPostExecute(String result) {
            if (result.equals("intent")) {
                // The caller's view is disabled and relabelled so the same order cannot be sold
                // again from it, then the order list is refreshed and the popup closed.
                if(sellView!=null) {
                    sellView.setEnabled(false);
                    sellView.setText("委托中");
                }
                MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment22.refresh();
                dismiss();
            } else {
                // On failure the popup stays open with its inputs intact, and a new tap can retry
                // because this task has finished.
                MsgUtil.sendToast(activity,"info",result);
            }
        }
    }

    /**
     * Attaches the popup over the activity's decor view; if that throws, showerror is set and
     * barview2 is hidden here, since no close animation will run.
     */
    public void show(){
        try{
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
            showerror = false;
        }catch (Exception e){
            e.printStackTrace();
            showerror = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2!=null) {
                barview2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the stored price; the field is rewritten only in fixed-price mode, so a price the
     * user is typing is left alone.
     */
    public void updateTrade(String trade) {
        this.trade = trade;
        if(title.isChecked()) {
            amountSell.setText(FormatUtil.formatMoney(trade));
        }
    }

    /**
     * Returns the order id given to the constructor.
     */
    public String getOrderId() {
        return orderId;
    }
}
