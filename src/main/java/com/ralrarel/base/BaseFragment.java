/*
 * Base fragment that places each subclass layout inside a shared shell layout and keeps the built
 * view across view recreations. onCreateView builds the shell and inserts the layout from
 * getLayoutId, then onViewCreated calls initView. While it has a layout, the fragment is
 * registered with EventBus; on destroy it cancels OkGo requests tagged with it and unregisters.
 */
package com.ralrarel.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrarel.R;
import com.ralrarel.event.ClearActivtyStackEvent;
import com.ralrarel.view.LoadingDialog;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{

    /**
     * Built once; later onCreateView calls return it again, so subclass views survive view
     * recreation.
     */
    private View contentView;
    public FrameLayout userContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view may have only one parent, so the cached view is detached from its old container
        // before it is returned.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return contentView;
        }
        contentView = inflater.inflate(R.layout.lb_activity_base_content, container, false);
        userContent = contentView.findViewById(R.id.content);
        // A zero layout id returns the bare shell without registering with EventBus.
        if (getLayoutId() == 0) {
            return contentView;
        }
        View view = inflater.inflate(getLayoutId(), null);
        userContent.addView(view);
        if (contentView == null) return null;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return contentView;
    }

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // An empty Bundle replaces null, so initView never receives null.
            savedInstanceState = new Bundle();
        }
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void addOnClickListeners(@IdRes int... ids) {
        if (ids == null) return;
        for (int id : ids) {
            // Each id must exist inside userContent; otherwise findViewById returns null and this
            // line throws.
            userContent.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void hideProgressDialog() {
        if (LoadingDialog.getInstance(getBaseActivity()) != null) {
            LoadingDialog.getInstance(getBaseActivity()).dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearActivtyStackEvent event) {
    }

    @Override
    public void onDestroy() {
        // Cancels the OkGo requests that were tagged with this fragment before it goes away.
        OkGo.getInstance().cancelTag(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
