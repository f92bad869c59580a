package com.belritix.smartlib.helpers;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * One scheduler shared by the detail views for their short UI timers (collapsing panels,
 * refreshing alarm states). Its threads are daemons, so pending timers never keep the process up.
 */
public class ScheduledThreadPoolExecutor2 extends ScheduledThreadPoolExecutor {

    private static ScheduledThreadPoolExecutor2 instance;

    private ScheduledThreadPoolExecutor2() {
        super(1, new java.util.concurrent.ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ScheduledThreadPoolExecutor2");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static synchronized ScheduledThreadPoolExecutor2 getInstance() {
        if (instance == null) {
            instance = new ScheduledThreadPoolExecutor2();
        }
        return instance;
    }
}
