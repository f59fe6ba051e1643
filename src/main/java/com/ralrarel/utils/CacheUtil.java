/*
 * Wraps cache measuring and clearing in Observables that do their disk work on the RxJava io
 * scheduler and deliver results on the main thread. The work runs afresh for each subscription,
 * and each emits a single value without calling onComplete.
 */
package com.ralrarel.utils;

import com.ralrarel.Constants;
import com.ralrarel.base.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CacheUtil {
    /**
     * 获取缓存
     */
    public static Observable<String> getCacheSize(BaseActivity context) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The total is the size of the app cache folder under Constants.CACHE_DIR plus the
                // size GlideCacheUtil reports, formatted as one string; an exception thrown here
                // reaches the subscriber's onError.
                long cacheDirSize = GlideCacheUtil.getInstance().getFolderSize(StorageUtils.getOwnCacheDirectory(context, Constants.CACHE_DIR));
                long totalSize = GlideCacheUtil.getInstance().getCacheSize(context) + cacheDirSize;
                String cacheSize = GlideCacheUtil.getFormatSize(totalSize);
                emitter.onNext(cacheSize);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 清理缓存
     */
    public static Observable<Integer> clearCache(BaseActivity activity){
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Clears Glide's disk cache, then deletes the app cache folder's files; the
                // emitted 1 only signals that both steps returned.
                GlideCacheUtil.getInstance().clearImageDiskCache(activity);
                String targetPath = StorageUtils.getOwnCacheDirectory(activity, Constants.CACHE_DIR).getAbsolutePath();
                GlideCacheUtil.getInstance().deleteFolderFile(targetPath, true);
                emitter.onNext(1);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
