/*
 * A full-screen PopupWindow that shows the stock, order number and price, plays a scale-and-fade
 * entrance, and on confirm runs UndoTask with the stored order id. UndoTask picks
 * cancelTransaction2 when sellPriceType is "L" and cancelTransaction otherwise, the same test that
 * picks the title. dismiss is overridden to play an exit animation before the real dismiss and to
 * hide barview2, which the constructor shows. On success it refreshes the pending-orders list
 * through MainActivity and closes. On code "0008" it closes and raises the single shared login
 * dialog.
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
import com.selnovex.celue.user.LoginActivity;
import com.selnovex.celue.util.MsgUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Popup for cancelling a pending order of the positions list: a pending buy (S020) or, for a
 * pending limit sell (sellPriceType "L"), the sell order (S024).
 */
public class JCUndoDialog extends PopupWindow {

    UndoTask undoTask;
    private RelativeLayout relativeLayout12;
    private TextView title1, textView29, textView30, textView31;
    private Button negativeButton, positiveButton;
    /**
     * Starts true and no line in this class changes it. When false, dismiss does nothing at all,
     * which blocks the cancel button, the success path and the back key alike.
     */
    boolean cancelable = true;
    Activity activity;
    View rootView;
    /**
     * orderId is kept so the confirm handler can pass it to UndoTask as params[0]. sellPriceType
     * is kept so doInBackground can pick the request.
     */
    private String orderId, sellPriceType;
    View barview2;

    public JCUndoDialog(final Activity activity, String stockName, String stockCode, String orderId, String cost, String sellPriceType, String sellPriceLimitText) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_jcundo, null);
        setContentView(rootView);
        // MATCH_PARENT on both axes makes the popup cover the whole window, and the layout centres
        // relativeLayout12 inside it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Giving a PopupWindow a background drawable is what lets outside touches and the back key
        // dismiss it on older platform versions. Those dismissals also go through the overridden
        // dismiss.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        relativeLayout12 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout12);
        title1 = (TextView) rootView.findViewById(R.id.title1);
        textView29 = (TextView) rootView.findViewById(R.id.textView29);
        textView30 = (TextView) rootView.findViewById(R.id.textView30);
        textView31 = (TextView) rootView.findViewById(R.id.textView31);
        negativeButton = (Button) rootView.findViewById(R.id.negativeButton);
        positiveButton = (Button) rootView.findViewById(R.id.positiveButton);
        this.orderId = orderId;
        this.sellPriceType = sellPriceType;

        textView29.setText(stockName + "(" + stockCode + ")");
        textView30.setText("订单号 " + orderId);
        // A limit sell shows its sell price, a pending buy its order price (cost).
        if ("L".equals(sellPriceType)) {
            title1.setText("卖出撤单");
            textView31.setText("卖出价 " + sellPriceLimitText + "元");
        } else {
            title1.setText("买入撤单");
            textView31.setText("委托价 " + cost + "元");
        }

        // Looked up in the host activity's layout. It can be null when that layout has none, which
        // is why every use checks it.
        barview2 = activity.findViewById(R.id.barview2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2 != null) {
            barview2.setVisibility(View.VISIBLE);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());

        // Scale goes 0.3 to 1.2 and back to 1.0 over 600 ms, an overshoot that settles. Alpha
        // reaches 1 after 400 ms, so the box is opaque before the scale finishes.
        ObjectAnimator scaleXAnimator = ObjectAnimator.
                ofFloat(relativeLayout12, "scaleX", 0.3f, 1.2f, 1.0f).setDuration(600);
        ObjectAnimator scaleYAnimator = ObjectAnimator.
                ofFloat(relativeLayout12, "scaleY", 0.3f, 1.2f, 1.0f).setDuration(600);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(relativeLayout12, "alpha", 0.3f, 1f).setDuration(400);

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.start();

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One cancel request at a time; the popup stays open on failure so it can be retried.
                if (undoTask == null || undoTask.getStatus() == AsyncTask.Status.FINISHED) {
                    undoTask = new UndoTask();
                    undoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, JCUndoDialog.this.orderId);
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

    @Override
    public void dismiss() {
        if (cancelable) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());

            // The exit reverses the entrance: scale 1.0 to 1.2 to 0.3 over 400 ms, and alpha fades
            // over 300 ms.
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
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2 != null) {
                        barview2.setVisibility(View.GONE);
                    }

                    try {
                        // Any exception from the real dismiss is caught and printed so it cannot
                        // escape from the animation callback.
                        JCUndoDialog.super.dismiss();
                    } catch (Exception e) {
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

    private class UndoTask extends AsyncTask<String, Void, String> {
        String errormsg;

        protected String doInBackground(String... params) {
            JsonReData jsonReData;
            // This uses the same "L" test as the constructor's title, so the request sent always
            // matches the title the user saw.
            if ("L".equals(sellPriceType)) {
                jsonReData = JCJson.cancelTransaction2(params[0]);
            } else {
                jsonReData = JCJson.cancelTransaction(params[0]);
            }
            if (jsonReData.isSuss()) {
                return "intent";
            }
            if ("0008".equals(jsonReData.getRespCode())) {
                errormsg = jsonReData.getRespMsg();
                return "login";
            }
            return jsonReData.getRespMsg();
        }

        protected void onPostExecute(String result) {
            if ("intent".equals(result)) {
                MsgUtil.sendToast(activity, "right", "撤单成功");
                // Requires MainActivity.instance and each nested fragment in this chain to exist,
                // since the refresh is reached field by field.
                MainActivity.instance.transactionFragment.transactionFragment2.transactionFragment22.refresh();
                dismiss();
            } else if ("login".equals(result)) {
                // The popup is closed first so the login dialog below is not shown underneath it.
                dismiss();
                // Only one login dialog is shared across the app through MainActivity.
                if (MainActivity.instance.loginDialog == null || !MainActivity.instance.loginDialog.isShowing()) {
                    MainActivity.instance.loginDialog = new MessageDialog(activity);
                    MainActivity.instance.loginDialog.setMessage(errormsg);
                    MainActivity.instance.loginDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.instance.loginDialog.dismiss();
                        }
                    });
                    MainActivity.instance.loginDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // However it is closed: first tab, log out, open LoginActivity.
                            MainActivity.instance.setCurrentItem(0);
                            MainActivity.instance.loginOut();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                    MainActivity.instance.loginDialog.show();
                }
            } else {
                // On failure the server message is shown and the popup stays open.
                MsgUtil.sendToast(activity, "info", result);
            }
        }
    }

    public void show() {
        try {
            // ADJUST_RESIZE makes the popup's window resize when the soft keyboard appears instead
            // of being covered.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // NO_GRAVITY at 0,0 anchors the popup to the top-left of the decor view; with
            // MATCH_PARENT size it fills the window.
            showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // The constructor already showed barview2, so a failed show hides it again to avoid
            // leaving it visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && barview2 != null) {
                barview2.setVisibility(View.GONE);
            }
        }
    }
}
