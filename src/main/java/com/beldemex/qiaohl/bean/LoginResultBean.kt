package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * Carries a login result; only token has a public setter, so other code cannot assign the other
 * fields.
 */
class LoginResultBean : Serializable {

    var access_token: String? = null
        private set
    var token: String? = null
    var is_register: Int = 0
        private set;
    var openid: String? = null
        private set
}
