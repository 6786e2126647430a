package com.selnovex.celue.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field a plain money value: no leading zeros before the integer part, a leading
 * "." becomes "0." and at most two decimals. The screens read the text back with Float.valueOf.
 */
public class MoneyTextWatcher implements TextWatcher {
    private EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String money = text;
        if (money.startsWith(".")) {
            money = "0" + money;
        }
        // "00" -> "0", "05" -> "5", but "0.5" stays
        while (money.length() > 1 && money.charAt(0) == '0' && money.charAt(1) != '.') {
            money = money.substring(1);
        }
        int dot = money.indexOf('.');
        if (dot >= 0 && money.length() - dot > 3) {
            money = money.substring(0, dot + 3);
        }
        if (!money.equals(text)) {
            // setText calls this watcher again, which then finds nothing to change
            editText.setText(money);
            editText.setSelection(money.length());
        }
    }
}
