/*
 * Holds app state in static volatile fields. The setters for foreground, scene, navigation and
 * city notify only when the value actually changes, and only listeners whose mask has the matching
 * bit. Road match, place semantics and the iod pair are stored without notification. Commands
 * travel the other way, to a single host listener.
 */
package com.amap.location.support.app;

import com.amap.location.runtime.ProcessUtil;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.type.location.LocationMatch;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host app's state as the SDK sees it (foreground, scene, navigation, city, the latest matched
 * road position and place semantics), and the commands the SDK sends back to the host.
 */
public class MessageCenter {
    /**
     * These bit values match the masks MessageCenterListener.getAction returns.
     */
    public static final int ACTION_FOREGROUND = 1;
    public static final int ACTION_SCENE = 2;
    public static final int ACTION_NAVI = 4;
    public static final int ACTION_CITY = 32;

    /** Receives the commands the SDK sends to its host. */
    public interface OnCommandListener {
        void onCommand(String command, int arg1, int arg2, Object obj);
    }

    /**
     * Copy-on-write lets notifyChange iterate while listeners are being added or removed.
     */
    private static final CopyOnWriteArrayList<MessageCenterListener> sListeners =
            new CopyOnWriteArrayList<MessageCenterListener>();
    /**
     * The app is assumed to be in the foreground until told otherwise.
     */
    private static volatile boolean sForeground = true;
    private static volatile boolean sNavi;
    private static volatile int sScene;
    private static volatile String sAdCode;
    /**
     * Stays -1 until the first setIod call.
     */
    private static volatile int sIod = -1;
    private static volatile int sIodConfidence;
    private static volatile LocationMatch sLastLocationMatch;
    private static volatile LocalSemantic sLastLocalSemantic;
    private static volatile OnCommandListener sCommandListener;

    public static void addStatListener(MessageCenterListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeStatListener(MessageCenterListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Calls listeners synchronously on the setter's thread. Example: a mask of 5 receives bits 1
     * and 4 but not 2.
     */
    private static void notifyChange(int action) {
        for (MessageCenterListener listener : sListeners) {
            if ((listener.getAction() & action) != 0) {
                listener.onChange(action);
            }
        }
    }

    public static boolean isMainProcess() {
        return ProcessUtil.isMainProcess();
    }

    public static boolean onForeground() {
        return sForeground;
    }

    public static void setForeground(boolean foreground) {
        if (sForeground != foreground) {
            sForeground = foreground;
            notifyChange(ACTION_FOREGROUND);
        }
    }

    public static int getScene() {
        return sScene;
    }

    public static void setScene(int scene) {
        if (sScene != scene) {
            sScene = scene;
            notifyChange(ACTION_SCENE);
        }
    }

    public static boolean onNavi() {
        return sNavi;
    }

    public static void setNavi(boolean navi) {
        if (sNavi != navi) {
            sNavi = navi;
            notifyChange(ACTION_NAVI);
        }
    }

    public static String getAdCode() {
        return sAdCode;
    }

    public static void setAdCode(String adCode) {
        // A null code is ignored, so the city cannot be cleared; an equal code sends no
        // notification.
        if (adCode != null && !adCode.equals(sAdCode)) {
            sAdCode = adCode;
            notifyChange(ACTION_CITY);
        }
    }

    public static int getIod() {
        return sIod;
    }

    public static int getIodConfidence() {
        return sIodConfidence;
    }

    /**
     * Both values are stored together and no listener is notified.
     */
    public static void setIod(int iod, int confidence) {
        sIod = iod;
        sIodConfidence = confidence;
    }

    public static LocationMatch getLastLocationMatch() {
        return sLastLocationMatch;
    }

    public static void setLastLocationMatch(LocationMatch match) {
        sLastLocationMatch = match;
    }

    public static LocalSemantic getLastLocalSemantic() {
        return sLastLocalSemantic;
    }

    public static void setLastLocalSemantic(LocalSemantic semantic) {
        sLastLocalSemantic = semantic;
    }

    public static void setCommandListener(OnCommandListener listener) {
        sCommandListener = listener;
    }

    public static void sendCommand(String command, int arg1, int arg2, Object obj) {
        // The listener is read once into a local, so a concurrent setCommandListener(null) cannot
        // cause a null dereference between the check and the call.
        OnCommandListener listener = sCommandListener;
        if (listener != null) {
            listener.onCommand(command, arg1, arg2, obj);
        }
    }
}
