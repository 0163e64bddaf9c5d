/*
 * Holds one process-wide Context: init stores only the first non-null context it gets, and
 * getContext returns null until then.
 */
package com.alledex.common;

import android.content.Context;

public class ApplicationContext {

    private static ApplicationContext ourInstance = new ApplicationContext();
    public static ApplicationContext getInstance() {
        return ourInstance;
    }
    private ApplicationContext() {
    }

    private Context appContext;

    public void init(Context ctx) {
        if (appContext == null) appContext = ctx;
    }

    public static Context getContext() {
        return ourInstance.appContext;
    }

}
