package com.cydavan.cartoon.faceapp.anime.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the app's open activities, so a screen can close every other one and return to a known screen.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    /**
     * Holds strong references to the activities. Entries leave only in finishActivityExclude.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes every tracked activity that is not of class cls; activities already closed are dropped.
     */
    public void finishActivityExclude(Class<?> cls) {
        // An explicit Iterator allows removal while walking the stack without
        // ConcurrentModificationException.
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            } else if (!cls.isInstance(activity)) {
                it.remove();
                activity.finish();
            }
        }
    }
}
