/*
 * Singleton stack of live activities: activities add and remove themselves, and the top is the one
 * added last. finishAllActivity finishes every tracked activity and then empties the stack.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes only the first matching entry, so an activity added twice remains once.
        activityStack.remove(activity);
    }

    /** 栈顶的 Activity，栈空时为 null */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** 清除栈内所有activity */
    public void finishAllActivity() {
        // Loops over a copy, so the loop is unaffected if the stack changes while activities are
        // finishing.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Cleared afterwards, so the stack is empty even before the finished activities are
        // destroyed.
        activityStack.clear();
    }
}
