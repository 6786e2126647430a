package com.selnovex.celue.bankcard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a card number in groups of four digits ("6222 0202 0001"). Only the display changes: the
 * screen strips the spaces again before sending the number.
 */
public class MyWatcher implements TextWatcher {
    private EditText editText;

    public MyWatcher(EditText editText) {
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
        String digits = text.replaceAll(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        String grouped = sb.toString();
        if (!grouped.equals(text)) {
            // The cursor keeps its place among the digits: count the digits before it, then find
            // the same spot in the grouped text.
            int cursor = editText.getSelectionEnd();
            int before = cursor < 0 ? digits.length() : text.substring(0, Math.min(cursor, text.length())).replaceAll(" ", "").length();
            int pos = before + (before > 0 ? (before - 1) / 4 : 0);
            // setText calls this watcher again, which then finds nothing to change
            editText.setText(grouped);
            editText.setSelection(Math.min(pos, grouped.length()));
        }
    }
}
