/*
 * Base for the app's fragments: it builds the content view once through createContentView and
 * reuses it, turns visibility callbacks into onFirstVisible and onVisible, and releases work on
 * destroy. The first onCreateView creates dataLoader, loadingDialog and rootView and then calls
 * initViews. Later calls detach the same rootView from its old parent and return it. The
 * dataLoaded flag is shared by onActivityCreated, setUserVisibleHint and onHiddenChanged: the
 * first visible moment calls onFirstVisible and later ones call onVisible. onDestroy cancels this
 * fragment's HTTP calls and subscriptions and emits on lifecycleSubject.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.component.LoadingDialog;
import com.privetor.data.DataLoader;
import com.privetor.util.ToastUtils;
import com.privetor.application.Car300Application;
import com.ralrevel.toc.helper.LoginHelper;
import com.ralrevel.toc.helper.CurrentUser;

import app.net.HttpClient;
import app.extensions.SubscriptionExtensionsKt;
import rx.subjects.PublishSubject;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Lifecycle log tag. It defaults to the runtime subclass name and can be replaced with setTag;
     * the log helpers below use the class name directly, not this field.
     */
    private String tag = getClass().getSimpleName();

    protected View rootView;

    protected LoadingDialog loadingDialog;

    protected DataLoader dataLoader;

    /**
     * Emits once, when the fragment is destroyed: requests observed with it
     * (com.ralrevel.toc.extand.observe) stop delivering then.
     */
    protected final PublishSubject<Object> lifecycleSubject = PublishSubject.create();

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Deprecated
    public NaviActivity getNaviActivity() {
        return (NaviActivity) getActivity();
    }

    protected boolean isLoggedIn() {
        // Answers from whether the application holds a device id, not from CurrentUser.
        return Car300Application.getApp().hasDeviceId();
    }

    protected void logDebug(String message) {
        Log.d(this.getClass().getSimpleName(), message);
    }

    protected void logError(String message) {
        Log.e(this.getClass().getSimpleName(), message);
    }

    protected void logInfo(String message) {
        Log.i(this.getClass().getSimpleName(), message);
    }

    protected void requestLogin() {
        int REQUEST_CODE_LOGIN = 1000;
        // The result comes back to onActivityResult with request code 1000.
        requestLoginForResult(REQUEST_CODE_LOGIN);
    }

    @Deprecated
    protected void requestLoginForResult(int requestCode) {
        // The login screen starts only while the stored user name is empty; otherwise nothing is
        // started and no result arrives.
        if (CurrentUser.getUserName().isEmpty()) {
            Intent intent = LoginHelper.INSTANCE.buildLoginIntent(getContext());
            startActivityForResult(intent, requestCode);
        }
    }

    protected void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    protected void showToastById(int stringId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ToastUtils.showMessageRes(activity, stringId);
    }

    protected void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ToastUtils.showToastText(activity, msg);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    @Nullable
    public View getView() {
        // Falls back to rootView when the framework holds no view, for example before onCreateView
        // returns or after the view is destroyed, because rootView is kept for the fragment's
        // whole life.
        View view = super.getView();
        // 视图为空时返回rootView
        if (view == null) {
            view = rootView;
        }
        return view;
    }

    /**
     * True once onFirstVisible has run. Subclasses can call setDataLoaded(false) to get
     * onFirstVisible again on the next visible moment.
     */
    protected boolean dataLoaded = false;

    /**
     * Makes onFirstViewCreated run once per instance, although the reused rootView passes through
     * onViewCreated again.
     */
    private boolean viewCreatedInitDone = false;

    public void initViews() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that is already visible when created, since getUserVisibleHint
        // defaults to true and setUserVisibleHint skips cases where isVisible is still false.
        if (getUserVisibleHint()) {
            if (dataLoaded == false) {
                dataLoaded = true;
                onFirstVisible();
            } else {
                onVisible();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup p;
        // rootView is null only on the first call, so the loader, dialog, createContentView and
        // initViews run once per instance, and initViews can rely on rootView being set.
        if (rootView == null) {
            dataLoader = DataLoader.getInstance(getActivity());
            loadingDialog = new LoadingDialog(getActivity());
            rootView = createContentView(inflater, container, savedInstanceState);
            initViews();
            Log.d(tag, "onCreateView");
        } else { // 复用已创建的视图
            // A kept view that is still attached to an old parent would make the new container's
            // addView throw, so it is detached first.
            p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Owned HTTP calls and subscriptions are cancelled and lifecycleSubject emits before
        // super.onDestroy runs.
        HttpClient.cancelByOwner(this);
        SubscriptionExtensionsKt.unSubscribeFragment(this);
        lifecycleSubject.onNext(this);
        super.onDestroy();
        Log.d(tag, "onDestroy");
    }

    public void onFirstVisible() {
    }

    public void onTabShown() {
    }

    @CallSuper
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only showing fires onVisible, and only after the first load and while attached, added
        // and not being removed; hiding does nothing. Overrides must call super.
        if (!isDetached() && isAdded() && !isRemoving() && !hidden && dataLoaded) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(tag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(tag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(tag, "onStop");
        if (loadingDialog != null) {
            // Any loading dialog still showing is dismissed whenever the fragment stops.
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewCreatedInitDone) {
            viewCreatedInitDone = true;
            onFirstViewCreated();
        }
    }

    /**
     * 首次onViewCreated时调用,子类重载做初始化
     */
    protected void onFirstViewCreated() { }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs both the hint and isVisible, so a hint that arrives before the view is shown is
        // skipped here and left to onActivityCreated.
        if (isVisibleToUser && isVisible()) {
            if (dataLoaded == false) {
                dataLoaded = true;
                onFirstVisible();
            } else {
                onVisible();
            }
        }
    }

    protected void onVisible() {
    }

    /**
     * 处理返回事件
     *
     * @return 是否已处理，子类可重载
     */
    public boolean onBackPressed() {
        return false;
    }
}
