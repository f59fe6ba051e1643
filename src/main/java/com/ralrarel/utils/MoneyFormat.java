/*
 * Attaches a watcher to an amount field that keeps at most two decimal places, turns a lone "."
 * into "0." and stops a leading zero from being followed by another digit. Each correction calls
 * setText, which re-enters onTextChanged before the outer call goes on with the corrected text.
 */
package com.ralrarel.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * @describe：金额输入框的小数点格式限制
 */

public class MoneyFormat {

    /**
     * 小数只能输入两位
     */
    public static void setPricePoint(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    editText.setCursorVisible(false);
                } else {
                    editText.setCursorVisible(true);
                }
                if (s.toString().contains(".")) {
                    // Counts the digits after the dot: "1.234" gives 5-1-1=3, so it is cut to the
                    // dot index plus 3, giving "1.23", with the cursor at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // Matches only when the whole text is "."; it becomes "0." with the cursor after
                // the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // Typing "05" becomes "0", while "0.5" is kept because its second character is the
                // dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

}
