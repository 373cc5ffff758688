/*
 * Keeps a weak reference to one current Activity so static helpers can reach it without keeping it
 * from being garbage collected. Every accessor returns null or does nothing once that activity is
 * gone. Intents can be started from the activity, or handed to it when it implements
 * IntentReceiverActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 这个类是用来管理当前页面的
 * 如果业务场景需要当前页面发送Intent让页面实现handleIntent(Intent intent)
 * 方法即可
 */
public class ActivityHolder {

    public static WeakReference<Activity> currentActivity;

    @Deprecated
    @Nullable
    public static Activity getCurrentActivity(){
        return currentActivity != null ? currentActivity.get() : null;
    }

    @Deprecated
    @Nullable
    public static Context getCurrentContext(){
        // Gives the same object as getCurrentActivity, typed as a Context.
        return currentActivity == null ? null : currentActivity.get();
    }

    @Deprecated
    public static void setCurrentActivity(Activity activity){
        // A null argument leaves the previously held activity in place, so this method cannot
        // clear the reference.
        if (activity == null) {
            return;
        }
        currentActivity = new WeakReference<Activity>(activity);
    }

    @Deprecated
    public static void startCurrentActivity(Intent intent){
        Activity activity = currentActivity != null ? currentActivity.get() : null;
        if(activity != null){
            // If no activity is held or it has been collected, the intent is dropped without any
            // error.
            activity.startActivity(intent);
        }
    }

    @Deprecated
    public static void sendIntentToActivity(Intent intent){
        Activity activity = getCurrentActivity();
        // A held activity that does not implement IntentReceiverActivity, or a null one, gets
        // nothing.
        if (activity instanceof IntentReceiverActivity) {
            ((IntentReceiverActivity)activity).handleIntent(intent);
        }
    }

}
