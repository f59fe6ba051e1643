package com.beldemex.qiaohl

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ralrarel.base.BaseApplication

class App : BaseApplication() {
    companion object {
        /** WeChat app id; the pay reply sets the one it pays with. */
        var wxId: String = "YOUR_WX_APP_ID"
        /** The activity last resumed (the one a WeChat reply comes back to). */
        var currentActivity: Activity? = null
    }

    override fun onCreate() {
        super.onCreate()
        // These callbacks keep currentActivity pointing at the activity the user is in.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Every resume overwrites it, and a pause leaves it set, so it still names the
                // activity while WeChat covers it.
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // The field is cleared only when it holds this activity, so a newer resumed
                // activity is kept.
                if (currentActivity == activity) currentActivity = null
            }
        })
    }
}
