/*
 * Keeps one shared list of activities and finishes listed activities by class name. The single
 * instance and its list are created lazily inside a synchronized getter.
 */
package com.rallevia.hremote.views;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MyActivityManager {//用于管理Activity的单实例类

    private static MyActivityManager instance = null;// MyActivityManager对象
    public List<Activity> activityList;//存放要管理的Activity的链表对象

    // 获取单实例方法 其他类要获取操作该类对象，请调用此方法
    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
            instance.activityList = new ArrayList<Activity>();
        }
        return instance;
    }

    // 根据activity类名结束列表中对应的Activity
    public static void removeActivity(String actName) {
        MyActivityManager mActManager = getInstance();
        for (int i = 0; i < mActManager.activityList.size(); i++) {
            if (mActManager.activityList.get(i).getClass().getSimpleName().equals(actName)) {
                mActManager.activityList.get(i).finish();
            }
        }
    }

}
