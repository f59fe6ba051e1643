/*
 * Forwards to SplashActivity and finishes. If the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT,
 * it finishes at once, so an existing task resumes instead of restarting at the splash.
 */
package com.beldemex.qiaohl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        val mainIntent = Intent()
        mainIntent.setClass(this, SplashActivity::class.java)
        startActivity(mainIntent)
        finish()
    }
}
