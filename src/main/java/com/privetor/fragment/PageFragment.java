/*
 * Reports this fragment to MobclickAgent as a page: onResume starts it and onPause ends it, both
 * under the name getPageName returns.
 */
package com.privetor.fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * A fragment that is a page of its own in the analytics: the name its host gives it is reported
 * as a page start while it is resumed and a page end when it pauses.
 */
public abstract class PageFragment extends BaseFragment {

    private String pageName;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        // Without a set name the class's simple name is used. Setting a new name between onResume
        // and onPause makes the end report a different name from the start.
        return pageName != null ? pageName : getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }
}
