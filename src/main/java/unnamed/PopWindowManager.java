/*
 * Keeps a set of pop-up page views keyed by page ID inside one FrameLayout, reached through a
 * static instance that init must create before getInstance returns anything. openPage replaces any
 * view with the same ID, loads a new full-screen view and makes it current; closePage removes one
 * view and falls back to the newest remaining one; keepOnly removes all but one. pageFlags stores
 * per page whether the hardware back key is enabled, and hardwareBack, pageId and currentView
 * follow the page being shown.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.ajx3.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.autonavi.amap.app.AMapAppGlobal;
import com.valdevia.ajx3.views.AmapAjxView;
import com.valdevia.widget.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PopWindowManager {
    /**
     * Set only by init; null before it is called.
     */
    public static PopWindowManager instance;

    /**
     * Insertion order matters: the last entry is the newest open page, and reopening an ID removes
     * and re-puts it, moving it to the end.
     */
    public LinkedHashMap<String, AmapAjxView> views;

    public AmapAjxView currentView;

    public FrameLayout container;

    /**
     * Set to 1 or 2 only when a DispatchOrderReminder page is opened, and not reset anywhere in
     * this class.
     */
    public  int statusBarDarkFont = 0;//0表示无特殊需求 ，1表示深色字体，2表示浅色字体
    public  boolean lightContent = false;

    public String path; // ajx path

    /**
     * Hardware-back flag per open page ID, added and removed together with the entries in views.
     */
    public LinkedHashMap<String, Boolean> pageFlags;

    public String pageId;

    /**
     * Whether the hardware back key is enabled for the page currently shown.
     */
    public boolean hardwareBack = false;

    public PopWindowManager(FrameLayout container) {
        this.container = container;
        views = new LinkedHashMap<>();
        pageFlags = new LinkedHashMap<>();
    }

    public static PopWindowManager getInstance() {
        return instance;
    }

    public static void init(FrameLayout container) {
        instance = new PopWindowManager(container);
    }

    public void keepOnly(String pageID) {
        if (TextUtils.isEmpty(pageID)) { // 消除所有
            // Each view is destroyed before it leaves the container, and entries are removed
            // through the iterator so the map can change while looping; pageId and hardwareBack
            // are left as they were.
            for (Iterator<Map.Entry<String, AmapAjxView>> iterator = views.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, AmapAjxView> entry = iterator.next();
                AmapAjxView view = entry.getValue();
                view.onDestroy();
                container.removeView(view);
                iterator.remove();
            }
            pageFlags.clear();
            currentView = null;
        } else {
            // 删除多余通道
            for (Iterator<Map.Entry<String, AmapAjxView>> iterator = views.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, AmapAjxView> entry = iterator.next();
                if (!entry.getKey().equals(pageID)) {
                    AmapAjxView view = entry.getValue();
                    view.onDestroy();
                    container.removeView(view);
                    iterator.remove();
                } else {
                    AmapAjxView view = entry.getValue();
                    // The kept page gets pageShow only if it was not already current, so a page
                    // already on screen is not shown twice.
                    if (view != currentView) {
                        view.pageShow(false, null);
                        currentView = view;
                        pageId = pageID;
                    }
                }
            }

            // 删除多余页面标志
            for (Iterator<Map.Entry<String, Boolean>> iterator = pageFlags.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Boolean> entry = iterator.next();
                if (!entry.getKey().equals(pageID)) {
                    iterator.remove();
                } else {
                    // Restores the kept page's stored back-key flag.
                    hardwareBack = entry.getValue();
                }
            }


        }
    }

    public void closePage(String pageID) {
        // The close is reported and logged before anything is removed; the data entry records as
        // "true" or "false" whether the ID was open.
        PageLifecycleTracker.getInstance().onPageClosed(path, currentView);
        Map map = new ArrayMap<>();
        map.put("action", "closePopWindow");
        map.put("pageID", pageID);
        map.put("path", path);
        map.put("data", views.containsKey(pageID) + "");
        EventLogger.logEvent("native", "popWindow", map);
        // An unknown ID skips removal but still recomputes the current page below.
        if (views.containsKey(pageID)) {
            AmapAjxView view = views.get(pageID);
            view.onDestroy();
            container.removeView(view);
            views.remove(pageID);
        }

        if (pageFlags.containsKey(pageID)) {
            pageFlags.remove(pageID);
        }

        if (!views.isEmpty()) { // 取最后一个View
            try {
                // Reads the newest remaining entry by reflection; if that fails the exception is
                // printed and pageId and currentView stay as they were. Example: open A, B, C,
                // then close C, and B becomes current.
                Map.Entry<String, AmapAjxView> entry = getTailEntry(views);
                AmapAjxView view = entry.getValue();
                pageId = entry.getKey();
                if (view != currentView) {
                    view.pageShow(false, null);
                    currentView = view;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            currentView = null;
            pageId = null;
        }
        if (!pageFlags.isEmpty()) {
          // Uses the new current page's stored flag, or false when that page has no entry.
          hardwareBack =   pageFlags.containsKey(pageId) ? pageFlags.get(pageId) : false;
        }else {
            hardwareBack = false;
        }
    }

    public boolean getHardwareBack() {
        return hardwareBack;
    }

    public String getPageId(){
        return pageId;
    }


    /**
     * Full physical display size including system bars, or null if the lookup throws.
     */
    public final DisplayMetrics getRealMetrics2(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            return metrics;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Relies on the runtime's LinkedHashMap having a private field named tail that holds its last
     * entry; throws if that field is absent or cannot be read.
     */
    public final <K, V> Map.Entry<K, V> getTailEntry(LinkedHashMap<K, V> map) throws NoSuchFieldException, IllegalAccessException {
        Field tailField = map.getClass().getDeclaredField("tail");
        tailField.setAccessible(true);
        return (Map.Entry<K, V>) tailField.get(map);
    }


    public void hideCurrent() {
        if (currentView != null) {
            currentView.pageHide(true);
        }
    }

    public void showCurrent() {
        if (currentView != null) {
            currentView.pageShow(true, null);
        }
    }

    public void openPage(String pageID, String path, Object value) {
        this.path = path;

        // Any view already under this ID is destroyed and removed first, so the new view is
        // appended at the end of the insertion order.
        if (views.containsKey(pageID)) {
            views.get(pageID).onDestroy();
            container.removeView(views.get(pageID));
            views.remove(pageID);
        }

        try {
            // Only the DispatchOrderReminder page reads a status-bar style from its config and
            // statusBarDarkFont from the value; any failure in this block is ignored. Example: a
            // value of {"statusBarDarkFont":false} sets statusBarDarkFont to 2.
            if ("DispatchOrderReminder".equals(pageID)) {
                // 特殊处理下
                if (value != null && value != "") {
                    PageDispatcherConfig pagePageDispatcherConfig = PageDispatcherConfigLoader.load(container.getContext(), path);
                    if (pagePageDispatcherConfig != null) {
                        EventLogger.getInstance().log("openPopWindow " + pagePageDispatcherConfig.toString(), null);
                        lightContent = "lightContent".equals(pagePageDispatcherConfig.statusBarStyle);
                    }

                    JSONObject valueObject = new JSONObject(value.toString());
                    if (valueObject.has("statusBarDarkFont")) {
                        statusBarDarkFont = valueObject.getBoolean("statusBarDarkFont") ? 1 : 2;
                    }
                }

            }
        } catch (Exception e) {
        }

        pageId = pageID;



        // 解析data是否有是否需要打开硬件返回键的标志
        hardwareBack = false;
        // The value must be a JSON string; a non-String value throws ClassCastException, which is
        // printed and leaves hardwareBack false. Example: {"isHardwareBack":true} enables the back
        // key.
        try {
            JSONObject jsonObject = new JSONObject((String) value);
            if (jsonObject.has("isHardwareBack")) {
                hardwareBack = jsonObject.optBoolean("isHardwareBack", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored per page so closePage and keepOnly can restore the flag when this page becomes
        // current again.
        pageFlags.put(pageID, hardwareBack);
        AmapAjxView view = new AmapAjxView(container.getContext());
        // Load timing covers creating, adding and loading the view.
        PageLoadTracker.getInstance().onLoadStart(path, System.currentTimeMillis());
        views.put(pageID, view);

        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Resources resources = container.getContext().getResources();
        int widthPixels = resources.getDisplayMetrics().widthPixels;
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        DisplayMetrics metrics = getRealMetrics2(container.getContext());
        int dh = 0;
        // Prefers the real display size; if it is unavailable, the resource metrics are used and
        // the top activity's status bar height, if any, is added to the height. Example: 1080x2160
        // resource metrics with a 60-pixel status bar load the view at 1080x2220.
        if (metrics != null && metrics.widthPixels > 0 && metrics.heightPixels > 0) {
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
        } else {
            if (AMapAppGlobal.getTopActivity() != null) {
                dh = ImmersionBar.getStatusBarHeight(AMapAppGlobal.getTopActivity());
            }
        }
        view.load(path, value, null, "AjxPushDialogManager", widthPixels, heightPixels + dh, null);
        // The new view is shown right after loading, then becomes current and the open is reported
        // with its value.
        view.pageShow(false, null);
        PageLoadTracker.getInstance().onLoadEnd(path, System.currentTimeMillis());
        currentView = view;
        PageLifecycleTracker.getInstance().onPageOpened(this.path, currentView, value);
    }
}
