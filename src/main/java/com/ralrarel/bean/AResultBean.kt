/*
 * Serializable holder for a single nullable string value named zyid.
 */
package com.ralrarel.bean

import java.io.Serializable

class AResultBean : Serializable {
    var zyid: String? = null
}
