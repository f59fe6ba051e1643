/*
 * Holds agreement content, which defaults to null; picInfo and shopCommodityName default to empty
 * strings.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class AgreementResultBean(var content: String? = null, var picInfo: String? = "", var shopCommodityName: String? = ""):Serializable{

}
