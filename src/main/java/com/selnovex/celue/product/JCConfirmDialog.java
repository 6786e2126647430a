/*
 * Shows a full-screen confirmation popup for buying a stock and, on confirm, places the order
 * through JCJson.buyNow on a background AsyncTask. The constructor picks one of two layouts by
 * priceType, fills in the name and price, makes barview2 visible and plays a pop-in animation,
 * while show() attaches the window to the activity's decor view. Closing goes through dismiss() or
 * close(), which play a shrink-and-fade animation and only then call PopupWindow's own dismiss.
 * ButtonTask turns the server reply into a short result token that onPostExecute maps to a login
 * prompt, a top-up prompt, screen refreshes or a toast.
 */
package com.selnovex.celue.product;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovex.celue.MainActivity;
import com.selnovex.celue.R;
import com.selnovex.celue.basic.MessageDialog;
import com.selnovex.celue.json.JCJson;
import com.selnovex.celue.json.JsonReData;
import com.selnovex.celue.money.Recharge1Activity;
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class JCConfirmDialog extends PopupWindow {

    /**
     * The order request in progress, kept so that a second tap cannot start another request until
     * this one has reached FINISHED.
     */
    ButtonTask buttonTask;
    private  RelativeLayout relativeLayout12;
    private  Button negativeButton;
    private  Button positiveButton;
    private  TextView title,textView29,textView25;
    private TextView textView32;
    /**
     * Checked by dismiss(), which does nothing while this is false, so the close button, back key
     * and outside touches would all be ignored; it starts true and nothing in this class changes
     * it.
     */
    boolean cancelable = true;
    /**
     * Set by show(): true when showAtLocation threw, false when the popup was attached.
     */
    boolean showerror = false;
    Activity activity;
    View rootView;
    /**
     * Order parameters kept as strings for ButtonTask, which parses and sends them on the
     * background thread.
     */
    String stockCode, leverMultiple, deposit,orderPrice,priceType;
    /**
     * A view from the host activity's layout, not from the popup; it is made visible while the
     * popup is up and hidden when it closes, on KitKat and later only.
     */
    View barview2;

    public JCConfirmDialog(final Activity activity,String name, String stockCode, String leverMultiple, String position, String count, String deposit, String orderPrice,String priceType){
        super(activity);
        this.activity = activity;
        // A priceType of exactly "L" selects dialog_jcconfirm2; any other value, including null,
        // selects dialog_jcconfirm. The ids looked up below must exist in both layouts, except
        // textView32, which is null-checked.
        if ("L".equals(priceType)){
            rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_jcconfirm2, null);
        }else {
            rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_jcconfirm, null);
        }
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A non-null background drawable lets a focusable PopupWindow handle the back key and
        // outside touches, and each of these calls the overridden dismiss() below, so they animate
        // too.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        relativeLayout12 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout12);
        negativeButton = (Button) rootView.findViewById(R.id.negativeButton);
        positiveButton = (Button) rootView.findViewById(R.id.positiveButton);

        textView29 = (TextView) rootView.findViewById(R.id.textView29);
        textView25 = (TextView) rootView.findViewById(R.id.textView25);

        textView32 = (TextView) rootView.findViewById(R.id.textView32);

        this.stockCode = stockCode;
        this.leverMultiple = leverMultiple;
        this.deposit = deposit;
        this.orderPrice = orderPrice;
        this.priceType = priceType;
        textView29.setText(name+"("+stockCode+")");
        // textView32 may be missing from the inflated layout, so the price text is set only when
        // the view exists.
        if(textView32!=null){
            textView32.setText(orderPrice+"元");
        }

        barview2 = activity.findViewById(R.id.barview2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2!=null) {
            barview2.setVisibility(View.VISIBLE);
        }


        // Pop-in on the dialog panel: scale runs 0.3 → 1.2 → 1.0 over 600 ms with evenly spaced
        // keyframes, so the 1.2 overshoot peaks at 300 ms, while alpha rises from 0.3 to 1 in the
        // first 400 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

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
                // A new task starts only when none exists or the previous one has finished; a tap
                // while a request is in flight starts nothing but still closes the popup.
                if (buttonTask==null || buttonTask.getStatus() == AsyncTask.Status.FINISHED) {
                    buttonTask = new ButtonTask();
                    buttonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // The popup starts closing at once without waiting for the reply; ButtonTask
                // reports its result through separate dialogs or toasts on the activity.
                dismiss();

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
     * Plays the same shrink-and-fade as dismiss() but ignores cancelable. Scale runs 1.0 → 1.2 →
     * 0.3 over 400 ms and alpha 1 → 0.3 over 300 ms; the set ends with its longest child, so the
     * window is removed at 400 ms.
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
                    // Calls PopupWindow's own dismiss rather than the override, so the end of the
                    // animation does not start another closing animation; any exception is printed
                    // and swallowed.
                    JCConfirmDialog.super.dismiss();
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
                        JCConfirmDialog.super.dismiss();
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
     * Attaches the popup at the decor view's top-left, and with MATCH_PARENT size it covers the
     * activity. If attaching throws, showerror is set and barview2 is hidden here, because no
     * close animation will run to hide it.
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
     * Runs the buy request off the UI thread and returns a token: "" for nothing to show, "intent"
     * on success, "login" or "money" for the two handled response codes, or else the message text
     * to toast.
     */
    private class ButtonTask extends AsyncTask<Void, Void, String> {
        String errormsg;
        protected String doInBackground(Void... params) {
            try {
                // The order price must parse as a float other than 0, and the deposit as an int
                // other than 0. An empty string, a value Integer cannot parse such as "12.5" for
                // the deposit, or a null (caught as an exception) all return "", and onPostExecute
                // then shows nothing.
                if(orderPrice.equals("")|| Float.valueOf(orderPrice)==0){
                    return "";
                }

                if(deposit.equals("")|| Integer.valueOf(deposit)==0){
                    return "";
                }
            }catch (Exception e){
                e.printStackTrace();
                return "";
            }

            JsonReData jsonReData;

            // 直接下单
            if (leverMultiple != null && !leverMultiple.equals("")) {
                // Reached only when leverMultiple is non-empty; otherwise the else branch returns
                // a fixed wait message, which is toasted.
                jsonReData = JCJson.buyNow( stockCode, leverMultiple, deposit,priceType,orderPrice);
                if (jsonReData.isSuss()) {
                    return "intent";
                } else {
                    // Response code "0008" leads to the login flow and "ORDER.301" to the top-up
                    // prompt, with errormsg keeping the server text for the login dialog; any
                    // other failure returns the server message itself.
                    if ("0008".equals(jsonReData.getRespCode())){
                        errormsg = jsonReData.getRespMsg();
                        return "login";
                    }else  if ("ORDER.301".equals(jsonReData.getRespCode())){
                        errormsg = jsonReData.getRespMsg();
                        return "money";
                    }
                    return jsonReData.getRespMsg();
                }
            } else {
                return "数据加载中，请稍候...";
            }
        }

        protected void onPostExecute(String result) {
            if ("login".equals(result)) {
                // MainActivity.instance.loginDialog is shared state; a new one is built only when
                // none is showing, so repeated login failures do not stack dialogs.
                if(MainActivity.instance.loginDialog==null || !MainActivity.instance.loginDialog.isShowing()) {
                    MainActivity.instance.loginDialog = new MessageDialog(activity);
                    MainActivity.instance.loginDialog.setMessage(errormsg);
                    MainActivity.instance.loginDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.instance.loginDialog.dismiss();
                        }
                    });
                    // Closing the login message by any route switches MainActivity to item 0, logs
                    // out and opens LoginActivity.
                    MainActivity.instance.loginDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            MainActivity.instance.setCurrentItem(0);
                            MainActivity.instance.loginOut();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            MainActivity.instance.loginDialog.dismiss();

                        }
                    });
                    MainActivity.instance.loginDialog.show();
                }
            } else if (result.equals("money")) {
                dismiss();
                // The top-up prompt is a local dialog: its positive button opens Recharge1Activity
                // and its negative button only closes it.
                final MessageDialog dialog = new MessageDialog(activity);
                dialog.setMessage("您的账户余额不足\n请充值再进行交易");
                dialog.setTitle("提示");
                dialog.setPositiveButton("充值",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, Recharge1Activity.class);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                dialog.setNegativeButton("取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else if (result.equals("intent")) {

                // On success the transaction screen's inner pager moves to item 1 and the order
                // lists and myFragment are refreshed; this reaches through MainActivity.instance,
                // so that activity and these fragments must already exist.
                MainActivity.instance.transactionFragment.transactionFragment2.setCurrentItem(1);
                MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment22.refreshadd();
                MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment21.refresh();
                MainActivity.instance.myFragment.refresh();
            } else {
                // The empty token from failed validation is dropped here; every other message
                // becomes an info toast.
                if (!"".equals(result)) {
                    MsgUtil.sendToast(activity,"info",result);
                }
            }
        }
    }
}
