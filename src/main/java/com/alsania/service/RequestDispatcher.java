/*
 * Runs ServiceRequest objects through ServiceRequestTask, either on a new thread or on the calling
 * thread, and routes results back to screens and listeners. A shared static handler takes result
 * messages whose map carries an activityName. It hands them to the registered ServiceCallback and
 * BaseActivity whose simple class name equals that name. Screens register and unregister
 * themselves, listeners are added and removed around requests, and every start method also appends
 * its request to pendingRequests. All of this state is static, so one set of lists serves the
 * whole process.
 */
package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 服务调度. </p>
 */
public class RequestDispatcher {
    /**
     * 等待队列
     */
    public static ArrayList<ServiceRequest> pendingRequests = new ArrayList<ServiceRequest>();
    /**
     * 活动的控制器
     */
    public static ArrayList<BaseActivity> activeActivities = new ArrayList<BaseActivity>();
    /**
     * 服务监听器列表
     */
    public static Set<ServiceCallback> listeners = new HashSet<ServiceCallback>();
    /**
     * 用于任务&  UI线程之间传递的Handler
     */
    private static Handler handler = new Handler() {
        // The handler is built without a Looper argument, so it runs on the looper of the thread
        // that first loads this class. Messages without a non-empty activityName are dropped;
        // otherwise the matching listener gets the response first, then the matching activity's
        // refresh, with what, obj and arg1 passed unchanged.
        public void handleMessage(Message msg) {
            HashMap<?, ?> data = (HashMap<?, ?>) msg.obj;
            String fromActivity = (String) data.get("activityName");
            if (fromActivity != null && !"".equals(fromActivity)) {

                if (listeners.size() > 0 && findListenerByName(fromActivity) != null) {
                    findListenerByName(fromActivity).onResponse(msg.what, msg.obj, msg.arg1);
                }
                AppLog.logInfo("------->", Thread.currentThread().getName());
                BaseActivity activity = findActivityByName(fromActivity);

                if (activity != null) {

                    activity.refresh(msg.what, msg.obj, msg.arg1);

                }
            }

        }
    };

    /**
     * Returns the first registered activity whose simple class name equals name, so with two live
     * instances of one screen class the earlier-registered one wins.
     */
    public static BaseActivity findActivityByName(String name) {
        BaseActivity aty;
        for (BaseActivity activity : activeActivities) {
            String simpleName = activity.getClass().getSimpleName();
            if (simpleName.equals(name)) {
                aty = activity;
                return aty;
            }
        }

        return null;
    }

    /**
     * A HashSet keeps an existing equal element on add, so removing first makes the newly passed
     * object the one stored.
     */
    public static void addListener(ServiceCallback listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }

        listeners.add(listener);
    }

    public static void removePendingRequest(ServiceRequest request) {
        pendingRequests.remove(request);
    }

    /**
     * Results go to the shared handler, but unlike startRequestFromContext this adds no
     * activityName to the params.
     */
    public static void startRequestInBackground(ServiceRequest request, Context context) {
        pendingRequests.add(request);
        ServiceRequestTask task = new ServiceRequestTask(context, handler, request);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Results go to the caller's handler instead of the shared one, so listener and activity
     * routing is bypassed.
     */
    public static void startRequest(ServiceRequest request, Context context, Handler handler) {
        pendingRequests.add(request);
        ServiceRequestTask task = new ServiceRequestTask(context, handler, request);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * 立即执行某项任务
     *
     * @param request 请求
     * @param activity 界面
     */
    public static void runRequestForActivity(ServiceRequest request, BaseActivity activity) {
        pendingRequests.add(request);
        ServiceRequestTask task = new ServiceRequestTask(activity, handler, request);
        // run() is called directly, so the request executes on the calling thread and blocks it
        // until done.
        task.run();
    }

    public static void registerActivity(BaseActivity activity) {
        if (activeActivities.contains(activity)) {
            activeActivities.remove(activity);
        }

        // A finishing activity is not re-added; together with the removal above, re-registering
        // moves an activity to the end of the list.
        if (!activity.isFinishing()) {
            activeActivities.add(activity);
        }
    }

    public static void unregisterActivity(BaseActivity activity) {
        activeActivities.remove(activity);
    }

    public static ServiceCallback findListenerByName(String name) {
        ServiceCallback callback;
        for (ServiceCallback listener : listeners) {
            String simpleName = listener.getClass().getSimpleName();
            if (simpleName.equals(name)) {
                callback = listener;
                return callback;
            }
        }
        return null;
    }

    /**
     * 注销
     */
    public static void removeListener(ServiceCallback listener) {
        listeners.remove(listener);
    }

    public static void startRequestFromContext(ServiceRequest request, Context context) {
        // Tags the request with the caller's simple class name, which the shared handler uses to
        // find whom to notify; the map from getParams is changed in place.
        request.getParams().put("activityName", context.getClass().getSimpleName());
        pendingRequests.add(request);
        ServiceRequestTask task = new ServiceRequestTask(context, handler, request);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * 立即执行某项任务
     *
     * @param request 请求
     * @param context 界面
     */
    public static void runRequestWithHandler(ServiceRequest request, Context context, Handler handler) {
        pendingRequests.add(request);
        ServiceRequestTask task = new ServiceRequestTask(context, handler, request);
        // Runs synchronously on the calling thread and reports to the given handler rather than
        // the shared one.
        task.run();
    }

}
