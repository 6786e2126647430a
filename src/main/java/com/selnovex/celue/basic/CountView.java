/*
 * A TextView that counts a money amount up from zero over one second. Each animation frame
 * multiplies the exact target by the animated fraction and passes the product to
 * FormatUtil.formatMoney.
 */
package com.selnovex.celue.basic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnovex.celue.util.FormatUtil;

import java.math.BigDecimal;

/**
 * 数字滚动显示的 TextView: 金额从 0 滚动到目标值, 用 FormatUtil.formatMoney 格式化 (千分位, 两位小数)
 */
public class CountView extends TextView {

    private ValueAnimator animator;

    public CountView(Context context) {
        super(context);
    }

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param number a decimal number such as "1234.5"; the text ends at exactly that value
     */
    public void showNumberWithAnimation(String number) {
        // A string that is not a decimal number throws here, before any animation starts.
        final BigDecimal target = new BigDecimal(number);
        if (animator != null) {
            // Stops a running count so two animators do not write the text in turn.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // The last frame has fraction 1, so "1234.5" ends as 1234.50 passed to
                // formatMoney; halfway it is 617.25.
                setText(FormatUtil.formatMoney(target.multiply(BigDecimal.valueOf(fraction)).toPlainString()));
            }
        });
        animator.start();
    }
}
