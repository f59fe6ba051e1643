/*
 * Application base that keeps the running instance in a companion field and prepares shared
 * services in onCreate. onCreate makes sure the temporary cache directory exists, configures
 * OkGo's global OkHttpClient and initialises QMUI's swipe-back manager. attachBaseContext installs
 * MultiDex before onCreate runs.
 */
package com.ralrarel.base

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.ralrarel.Constants
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.HttpParams
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import okhttp3.OkHttpClient

abstract class BaseApplication : Application() {
    companion object {
        private var instance: BaseApplication? = null
        @Synchronized
        fun get(): BaseApplication {
            // Throws NullPointerException if called before onCreate has stored the instance.
            return instance!!
        }
        fun initApp(){
            val dir = File(Constants.CACHE_DIR_TEMP)
            // mkdirs also creates any missing parent directories.
            if(!dir.exists()){
                dir.mkdirs()
            }
        }
    }
    override fun onCreate() {
        super.onCreate()
        // Set first so that get() works for anything initialised below.
        instance=this
        initApp()
        initOkGo()
        QMUISwipeBackActivityManager.init(this)
    }
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
    private fun initOkGo(){
        val headers = HttpHeaders()
        val params= HttpParams()
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO)         //log颜色级别，决定了log在控制台显示的颜色
        builder.addInterceptor(loggingInterceptor)                                 //添加OkGo默认debug日志

        // Reads may take five times the default timeout, while writes and connects use the
        // default.
        builder.readTimeout(OkGo.DEFAULT_MILLISECONDS*5, TimeUnit.MILLISECONDS)     //全局的读取超时时间
        builder.writeTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)     //全局的写入超时时间
        builder.connectTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)   //全局的连接超时时间
        // Cookies are kept in a database, so they outlive process restarts.
        builder.cookieJar(CookieJarImpl( DBCookieStore(this)))                                //使用数据库保持cookie，如果cookie不过期，则一直有效

        // headers and params are empty, so no common header or parameter is added to requests at
        // this point.
        OkGo.getInstance().init(this)                          //必须调用初始化
            //以下设置的所有参数是全局参数,同样的参数可以在请求的时候再设置一遍,那么对于该请求来讲,请求中的参数会覆盖全局参数
            .setOkHttpClient(builder.build())               //设置OkHttpClient
            .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式,默认不使用缓存,可以不传
            .setCacheTime(-1L)   //全局统一缓存时间,-1 为永不过期
            .addCommonHeaders(headers)                   //全局公共头
            .addCommonParams(params)                        //全局公共参数
    }
}
