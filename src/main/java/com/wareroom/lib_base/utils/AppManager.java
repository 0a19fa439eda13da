package com.wareroom.lib_base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wareroom.lib_base.utils.cache.MMKVUtil;

import java.util.ArrayList;
import java.util.List;

/** The stack of open activities (fed by BaseActivity). */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every activity that is not of class keep. */
    public void finishOtherActivity(Class<?> keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != keep) activity.finish();
        }
    }

    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
        activities.clear();
    }

    /** Forgets the signed-in user, closes every screen and starts the app again from its launcher activity. */
    public void loginOut(Context context) {
        MMKVUtil.clearUser();
        exitApp();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
