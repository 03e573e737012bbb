/*
 * Turns visibility hints into two hooks. Each time setUserVisibleHint reports the fragment
 * visible, lazyLoad runs, and on the first such report onFirstVisible runs just before it.
 */
package com.elvitec.android.aoyahealth.base;

import android.support.v4.app.Fragment;

/**
 * 懒加载片段：可见时调用 lazyLoad，第一次可见时先调用 onFirstVisible
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Starts as true, so code that checks it before any hint arrives treats the fragment as
     * visible.
     */
    protected boolean visibleToUser = true;
    private boolean firstVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (firstVisible) {
                firstVisible = false;
                onFirstVisible();
            }
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();

    protected abstract void onFirstVisible();
}
