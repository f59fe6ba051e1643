/*
 * Request parameter map that starts with the saved token under the key "token", added only when a
 * stored value exists and is non-empty.
 */
package com.ralrarel.base;

import android.text.TextUtils;

import com.ralrarel.utils.SpUtils;

import java.util.HashMap;

public class BaseParamMap extends HashMap<String, String> {

    public BaseParamMap() {
        super();
        if (SpUtils.getInstance().contains("token")) {
            String token = (String) SpUtils.getInstance().get("token", "");
            if (!TextUtils.isEmpty(token)) {
                this.put("token", "" + token);
            }
        }

    }

}
