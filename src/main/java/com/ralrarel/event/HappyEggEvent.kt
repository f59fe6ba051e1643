/*
 * Serializable event carrying a nullable egg type and accompanying info.
 */
package com.ralrarel.event

import java.io.Serializable

class HappyEggEvent(var eggType: String?, var info: String?) :
    Serializable
