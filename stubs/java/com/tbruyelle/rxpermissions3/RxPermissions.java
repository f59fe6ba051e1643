// Stand-in for RxPermissions for RxJava 3 (not served by any registry here): requestEach emits one Permission per
// name; granted ones at once, the others after the Android permission request answers (through the activity's
// ActivityResultRegistry, on the main thread).
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public class RxPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Granted names are emitted first and the rest only after the answer, so the emission order
     * can differ from the argument order. The public RxPermissions concatenates one source per
     * name and keeps the argument order.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                final List<String> pending = new ArrayList<>();
                for (String name : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(name, true));
                    } else {
                        pending.add(name);
                    }
                }
                if (pending.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
                holder[0] = activity.getActivityResultRegistry().register(
                        "rxpermissions#" + NEXT_KEY.incrementAndGet(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                holder[0].unregister();
                                for (String name : pending) {
                                    Boolean granted = result.get(name);
                                    emitter.onNext(new Permission(name, granted != null && granted));
                                }
                                emitter.onComplete();
                            }
                        });
                holder[0].launch(pending.toArray(new String[0]));
            }
        });
    }
}
