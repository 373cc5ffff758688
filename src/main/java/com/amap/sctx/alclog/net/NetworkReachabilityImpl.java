/*
 * Keeps the device's current connection in static fields: whether it is connected, and whether it
 * is none, Wi-Fi, a mobile generation or unknown, plus the APN, SSID and HTTP proxy details. The
 * first listener registration, or the first status query, registers a connectivity broadcast
 * receiver on the application context and runs updateNetworkState. That method rereads the active
 * NetworkInfo under the class lock and rewrites the shared fields. When the type, APN or SSID
 * changed, notifyNetworkChanged calls each listener that is still reachable, drops cleared weak
 * references and logs a summary. isConnected and isWifiConnected recheck the system and force a
 * refresh when it disagrees with the cached flags.
 */
package com.amap.sctx.alclog.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amap.sctx.SCTXConfig;
import com.amap.sctx.utils.ErrorLogger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 检测网络状态的工具类
 * 提供如下功能：
 * 1). 网络是否可用。<br>
 * 2). 网络类型，如 Wi-Fi/2G/3G/4G。<br>
 * 3). 如果是GPRS网络，区分cmnet/cmwap等。<br>
 * 4). 网络变化的监听器。<br>
 * <p/>
 * 此类会监听网络变化的广播，更新网络类型信息，监听器实例引用是以弱引用的形式存储的，不会导致内存泄漏
 */
public final class NetworkReachabilityImpl {

    /**
     * Abstraction of network status changes
     */
    public interface NetworkStateChangeListener {

        /**
         * Network state change notification
         *
         * @param networkType updated network type
         */
        void networkStateChanged(NetworkType networkType);
    }

    /**
     * Connection categories, each with a numeric code and a label. toString yields the code rather
     * than the label, so WIFI prints as "4"; use description() for text.
     */
    public enum NetworkType {

        UNKNOWN(-1, "UNKNOWN"),

        /**
         * Network disconnected
         */
        NONE(0, "NONE"),

        /**
         * Mobile network: 2G
         */
        G2(1, "2G"),

        /**
         * Mobile network: 3G
         */
        G3(2, "3G"),

        /**
         * Mobile network: 4G
         */
        G4(3, "4G"),

        /**
         * Wi-Fi network
         */
        WIFI(4, "WIFI"),

        /**
         * Mobile network: 5G
         */
        G5(5,"5G")

        ;


        private final String mDescription;
        private final int mValue;
        NetworkType(int intValue, String desc) {
            mValue = intValue;
            mDescription = desc;
        }

        public String description() {
            return mDescription;
        }

        /**
         * For UNKNOWN the answer comes from the cached flags: connected but not on Wi-Fi counts as
         * mobile. A connected non-mobile, non-Wi-Fi link classified as UNKNOWN therefore also
         * reports true. Every other constant answers from its own identity.
         */
        public boolean isMobile() {
            if (this == UNKNOWN){
                return sConnected && !sWifiConnected;
            }else{
                return (this == G2 || this == G3 || this == G4 || this== G5);
            }
        }

        /**
         * UNKNOWN defers to the cached Wi-Fi flag; any other constant is Wi-Fi only if it is WIFI
         * itself.
         */
        public boolean isWifi() {
            if (this == UNKNOWN){
                return sWifiConnected;
            }else{
                return this == WIFI;
            }
        }

        public int toInt() {
            return mValue;
        }

        @Override
        public String toString() {
            return String.valueOf(mValue);
        }
    }

    private static final String TAG = "NetworkReachabilityImplOld";
    private static final boolean DEBUG = false;

////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final List<WeakReference<NetworkStateChangeListener>> sListeners =
            Collections.synchronizedList(new ArrayList<WeakReference<NetworkStateChangeListener>>());

    /**
     * Application context captured by registerNetworkReceiver, or fetched lazily from SCTXConfig
     * by the getters that take no context.
     */
    private static Context sAppContext;
    /**
     * Created lazily through the application context under the class lock, using double-checked
     * locking in getNetworkInfo.
     */
    private static ConnectivityManager sConnectivityManager;
    /**
     * Cached on first use in parseMobileNetworkType on Android N and above.
     */
    private static TelephonyManager sTelephonyManager;
    private static volatile WifiManager sWifiManager;

    /**
     * One shared receiver instance for connectivity broadcasts. Each broadcast reruns the full
     * refresh, which notifies listeners only when the type, APN or SSID changed.
     */
    private static final BroadcastReceiver sNetworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            updateNetworkState(context);
        }
    };

    /**
     * Cached state, written only by updateNetworkState and resetNetworkType. The fields are
     * volatile so that getters on other threads see the latest write without taking the lock. The
     * initial NONE also makes getNetworkType force a refresh.
     */
    private static volatile NetworkType sNetworkType = NetworkType.NONE;
    /**
     * Raw mobile subtype from NetworkInfo; set to 0 whenever the link is not mobile.
     */
    private static volatile int sNetworkSubType = 0;
    private static volatile String sApn = "";
    private static volatile String sSsid = "";
    /**
     * Host and port read from system properties while on Wi-Fi; null for every other link type,
     * because resetNetworkType clears it.
     */
    private static volatile Pair<String, Integer> sProxy = null;

    /**
     * Compared against fresh system readings in isConnected and isWifiConnected to detect a missed
     * broadcast.
     */
    private static volatile boolean sWifiConnected = false;
    private static volatile boolean sConnected  =false;

    /**
     * Becomes true only after registerReceiver succeeds, so a failed attempt is retried on the
     * next call.
     */
    private static volatile boolean sIsRegistered = false;
    private static volatile boolean sChanged = false;

////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Byte[] STATS_FIRST_WIFI_LOCKER = new Byte[]{};

    // 上次打印networkDetail的时间，用于限制打印间隔
    private static volatile long sLastPrintNetworkDetailTimestamp = 0L;

    private NetworkReachabilityImpl() {
        // 禁止外部实例化
    }

    /**
     * 添加网络变化的事件监听
     * 注意，是以弱引用的形式存储监听者的实例的。如在合适的时候执行 removeNetworkChangeListener(listener)
     * 可以不用对listener的内存回收负责
     *
     * @param listener 事件监听器
     */
    public static void addNetworkChangeListener(NetworkStateChangeListener listener) {
        // A null listener is logged with a stack trace rather than thrown, and nothing is
        // registered.
        if (listener == null) {
            ErrorLogger.info(TAG, Log.getStackTraceString(new IllegalArgumentException("addNetworkChangeListener fail: listener is null.")));
            return;
        }

        // Makes sure the receiver exists; otherwise the listener would never get a
        // broadcast-driven callback.
        registerNetworkReceiver();

        // Stored weakly, and duplicates are not checked. Adding the same listener twice means it
        // is notified twice per change.
        sListeners.add(new WeakReference<>(listener));

        deleteInvalidListener();
    }

    /**
     * 删除无效（因为被GC回收)的listener
     */
    private static void deleteInvalidListener() {
        // Iterates over a snapshot so that removing from the synchronized list cannot disturb the
        // loop. remove(w) matches by reference identity, since WeakReference does not override
        // equals.
        List<WeakReference<NetworkStateChangeListener>> array
                = new ArrayList<>(sListeners);

        for (WeakReference<NetworkStateChangeListener> w : array) {
            NetworkStateChangeListener listener = w.get();
            if (listener == null) {
                sListeners.remove(w);
            }
        }
    }

    /**
     * 获取DHCP地址
     *
     * @param context android context
     * @return 当前DHCP地址信息
     */
    public static String getDHCP(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String dhcpStr = null;
        if (dhcpInfo != null) {
            int ip = dhcpInfo.gateway;
            dhcpStr = String.format("%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, ip >> 24 & 0xFF);
        }
        return dhcpStr;
    }

    /**
     * 获取本机ip信息
     * 如EN0、CTL、ipv6、ipv4地址
     *
     * @return 本机ip信息
     */
    private static String getLocalIPs() throws SocketException {
        // Collects an (interface display name, address) pair for every non-loopback address on
        // every interface, skipping interfaces with no addresses. It returns the list's toString
        // for logging. A SocketException propagates to the caller, and printNetworkDetail catches
        // it.
        Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

        List<Pair<String, InetAddress>> addresses = new ArrayList<>();
        for (NetworkInterface networkInterface : Collections.list(enumeration)) {
            if (networkInterface.getInterfaceAddresses().isEmpty())
                continue;

            String interfaceName = networkInterface.getDisplayName();
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress address = interfaceAddress.getAddress();
                if (address != null && !address.isLoopbackAddress())
                    addresses.add(Pair.create(interfaceName, address));
            }
        }

        return addresses.toString();
    }

    /**
     * 获取NetworkInfo对象
     * NetworkInfo对象包含网络连接的所有信息
     *
     * @param context Android context，为避免内存泄露，建议传入ApplicationContext
     * @return NetworkInfo object
     * @see NetworkInfo
     **/
    public static NetworkInfo getNetworkInfo(Context context) {
        // Any Throwable while fetching the service or the active network is logged and yields
        // null. Callers therefore treat a failure the same as "disconnected".
        NetworkInfo networkInfo = null;
        try {
            if (null == sConnectivityManager) {
                synchronized (NetworkReachabilityImpl.class) {
                    if (null == sConnectivityManager) {
                        sConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                    }
                }
            }
            networkInfo = sConnectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            ErrorLogger.error(TAG, "getNetworkInfo:" + e.getLocalizedMessage());
        }
        return networkInfo;
    }

    /**
     * 获取网络类型
     * @return 网络类型枚举值
     * @see NetworkType
     */
    public static NetworkType getNetworkType() {
        // Registering may already refresh the state. A NONE result triggers one more refresh in
        // case a broadcast was missed. Otherwise the cached value is returned without querying the
        // system.
        registerNetworkReceiver();
        if(sNetworkType == NetworkType.NONE){
            if(null == sAppContext){
                sAppContext = SCTXConfig.getApplicationContext();
            }
            updateNetworkState(sAppContext);
        }
        return sNetworkType;
    }

    /**
     * 获取当前网络使用的是哪种代理
     *
     * @return 当前网络使用的代理，为"proxy","wap","unknown"
     */
    public static String getProxyType() {
        // Precedence: Wi-Fi with a proxy gives "proxy"; a mobile type whose APN contains "wap"
        // (for example "cmwap") gives "wap"; anything else gives "unknown". UNKNOWN may count as
        // mobile through the cached flags.
        if (sNetworkType == null) {
            return "";
        }

        if (sNetworkType == NetworkType.WIFI && sProxy != null) {
            return "proxy";
        } else if (sNetworkType.isMobile() && sApn != null && sApn.contains("wap")) {
            return "wap";
        }

        return "unknown";
    }

    /**
     * 获取Wi-Fi信息对象
     *
     * @param context android Context
     * @return WifiInfo or null
     * @see WifiInfo
     */
    @SuppressLint("MissingPermission")
    public static WifiInfo getWifiInfo(Context context) {
        // Errors such as a missing permission are logged and yield null; parseSSID turns that into
        // an empty SSID.
        WifiInfo wifiInfo = null;
        try {
            WifiManager wifiManager = getWifiManager(context);
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Throwable e) {
            ErrorLogger.error(TAG, "getWifiInfo:" + e.getLocalizedMessage());
        }
        return wifiInfo;
    }

    /**
     * 获取WifiManager实例
     *
     * @param context android context
     * @return WifiManager instance
     * @see WifiManager
     */
    public static WifiManager getWifiManager(Context context) {
        // Double-checked lazy creation through the application context. The field is volatile so
        // the published manager is seen fully by other threads.
        if (null == sWifiManager) {
            synchronized (NetworkReachabilityImpl.class) {
                if (null == sWifiManager) {
                    sWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
            }
        }

        return sWifiManager;
    }

    /**
     * 网络是否可用（有网络连接）
     *
     * @return 有网络连接，返回true
     */
    public static boolean isConnected() {
        // Always asks the system directly. If the answer differs from the cached flag, the state
        // is refreshed, which may notify listeners. The fresh system answer is returned, not the
        // cached one.
        registerNetworkReceiver();

        if(sAppContext == null){
            sAppContext = SCTXConfig.getApplicationContext();
        }
        boolean  connected =  isConnectedFromSystem(sAppContext);
        if(connected != sConnected){
            updateNetworkState(sAppContext);
        }
        return connected;
    }

    /**
     * 从系统接口中判断网络是否连得通
     *
     * @param context android context，为避免内存泄露，建议传入ApplicationContext
     * @return true / false
     */
    private static boolean isConnectedFromSystem(Context context) {
        NetworkInfo ni = getNetworkInfo(context);
        return ni != null && ni.isConnected();
    }

    /**
     * 网络是否为代理网络
     *
     * @return 是代理网络，返回true
     */
    public static boolean isProxy() {
        // Uses the same rule as getProxyType: Wi-Fi with a proxy, or a mobile type whose APN
        // contains "wap".
        registerNetworkReceiver();

        return (sNetworkType == NetworkType.WIFI && sProxy != null)
                || (sNetworkType.isMobile() && sApn.contains("wap"));
    }

    /**
     * 当前是否在使用 Wi-Fi 网络
     *
     * @return 是 Wi-Fi 连接，返回true
     */
    public static boolean isWifiConnected() {
        // Works like isConnected, but compares against the cached Wi-Fi flag.
        registerNetworkReceiver();

        if(sAppContext == null){
            sAppContext = SCTXConfig.getApplicationContext();
        }
        boolean  connected =  isWifiConnectedFromSystem(sAppContext);
        if(connected != sWifiConnected){
            updateNetworkState(sAppContext);
        }
        return connected;
    }

    /**
     * 从系统接口中判断， 当前是否在使用 Wi-Fi 网络
     *
     * @param context android context，为避免内存泄露，建议传入ApplicationContext
     * @return 是 Wi-Fi 连接，返回true
     */
    private static boolean isWifiConnectedFromSystem(Context context) {
        NetworkInfo ni = getNetworkInfo(context);
        // Only a connected TYPE_WIFI network counts; a connected mobile link returns false.
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 调用已注册的各个 NetworkChangeListener 的回调函数，通知网络发生变更
     */
    private static void notifyNetworkChanged() {
        // Snapshot iteration again. Each live listener receives the current sNetworkType, and an
        // exception from one is logged so that the rest are still called. Cleared references are
        // pruned and one summary line is logged afterwards.
        ArrayList<WeakReference<NetworkStateChangeListener>> array
                = new ArrayList<>(sListeners);

        for (WeakReference<NetworkStateChangeListener> w : array) {
            NetworkStateChangeListener listener = w.get();
            if (listener != null) {
                try {
                    listener.networkStateChanged(sNetworkType);
                } catch (Throwable e) {
                    ErrorLogger.error(TAG, "notifyNetworkChanged: invoke observer error: " + Log.getStackTraceString(e));
                }
            }
        }

        deleteInvalidListener();

        traceNetworkChanged();
    }

    /**
     * 取APN值，适用于GPRS
     *
     * @param extraInfo APN字符串
     * @return 小写的apn，如cmwap
     */
    private static String parseExtraInfo(String extraInfo) {
        // Lowercases with Locale.US and returns the first known APN token found, checking the wap
        // forms before the net forms. For example, "CMWAP:x" gives "cmwap". Null, empty or
        // unrecognised input gives "unknown".
        if (TextUtils.isEmpty(extraInfo)) {
            return "unknown";
        }

        extraInfo = extraInfo.toLowerCase(Locale.US);
        if (extraInfo.contains("cmwap")) {
            return "cmwap";
        } else if (extraInfo.contains("uniwap")) {
            return "uniwap";
        } else if (extraInfo.contains("3gwap")) {
            return "3gwap";
        } else if (extraInfo.contains("ctwap")) {
            return "ctwap";
        } else if (extraInfo.contains("cmnet")) {
            return "cmnet";
        } else if (extraInfo.contains("uninet")) {
            return "uninet";
        } else if (extraInfo.contains("3gnet")) {
            return "3gnet";
        } else if (extraInfo.contains("ctnet")) {
            return "ctnet";
        }

        return "unknown";
    }

    /**
     * Get the real network type of mobile network
     * See android.telephony.TelephonyManager
     *
     * @param info NetworkInfo connect to mobile network
     * @return Type of the real network
     */
    private static NetworkType parseMobileNetworkType(Context context, NetworkInfo info) {
        // The subtype is read from NetworkInfo on every SDK level. On N and above a
        // TelephonyManager is also cached.
        int subType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android N and above
            if (null == sTelephonyManager) {
                sTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (null != sTelephonyManager) {
                subType = info.getSubtype();
            } else {
                subType = info.getSubtype();
            }
        } else { // Android M and below
            subType = info.getSubtype();
        }
        // The raw subtype is stored before mapping, so logs show the exact value even when it maps
        // to UNKNOWN.
        sNetworkSubType = subType;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: // CDMA
            case TelephonyManager.NETWORK_TYPE_CDMA: // CDMA
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM: // GSM
                return NetworkType.G2;
            case TelephonyManager.NETWORK_TYPE_EDGE: // GSM
            case TelephonyManager.NETWORK_TYPE_GPRS: // GSM
                return NetworkType.G2;
            case TelephonyManager.NETWORK_TYPE_HSDPA: // GSM
            case TelephonyManager.NETWORK_TYPE_HSPA: // GSM
            case TelephonyManager.NETWORK_TYPE_HSUPA: // GSM
            case TelephonyManager.NETWORK_TYPE_UMTS: // GSM
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.G3;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD: // CDMA
            case TelephonyManager.NETWORK_TYPE_HSPAP: // GSM
                return NetworkType.G3;
            case TelephonyManager.NETWORK_TYPE_LTE: // LTE
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return NetworkType.G4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.G5;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkType.UNKNOWN;
            // Unlisted codes are logged. Codes above NETWORK_TYPE_NR (20) are assumed to be 5G, so
            // 21 gives G5; lower unlisted codes give UNKNOWN.
            default:
                ErrorLogger.info(TAG, "parseMobileNetworkType with unknown type: " + subType + ", subType:");
                if (subType > TelephonyManager.NETWORK_TYPE_NR){
                    return NetworkType.G5;
                }else{
                    return NetworkType.UNKNOWN;
                }
        }
    }

    /**
     * 取当前WiFi的SSID
     *
     * @param info WifiInfo对象
     * @return 无线接入点名称
     * @see WifiInfo
     */
    private static String parseSSID(WifiInfo info) {
        // Null WifiInfo or a null SSID both give "", so the case-insensitive comparison in
        // updateNetworkState never sees null.
        if (info == null) {
            return "";
        }

        String ssid = info.getSSID();
        return ssid != null ? ssid : "";
    }

    /**
     * 获取Wi-Fi代理信息
     *
     * @return 代理主机名和端口
     * @see Pair
     */
    private static Pair<String, Integer> parseWifiProxy() {
        try {
            String hostname = System.getProperty("http.proxyHost");

            if (!TextUtils.isEmpty(hostname)) {
                String portStr = System.getProperty("http.proxyPort");

                if (null == portStr) {
                    return null;
                }

                return Pair.create(hostname, Integer.parseInt(portStr));
            }
        } catch (NumberFormatException e) {
            // ignore
        }

        return null;
    }

    /**
     * 打印出NetworkDetail信息。<br>
     */
    public static void printNetworkDetail() {
        try {
            // The timestamp is set first, so even a print that later fails counts towards the
            // one-minute limit.
            sLastPrintNetworkDetailTimestamp = SystemClock.elapsedRealtime();

            String value;
            StringBuilder sb = new StringBuilder(128);

            value = sNetworkType.description();
            sb.append("NetworkDetail, NetworkType: ").append(value).append(", ");

            // Mobile links add the subtype and APN; Wi-Fi links add the SSID and gateway. Other
            // types add neither.
            if(sNetworkType.isMobile()){
                sb.append("Subtype: ").append(sNetworkSubType).append(", ");
                sb.append("Apn: ").append(sApn).append(", ");
            }else if(sNetworkType.isWifi()){
                sb.append("SSID: ").append(sSsid).append(", ");
                if(null == sAppContext){
                    sAppContext = SCTXConfig.getApplicationContext();
                }
                value = getDHCP(sAppContext);
                sb.append("DHCP: ").append(value).append(", ");
            }

            // A SocketException here jumps to the catch block and abandons the whole log line.
            value = getLocalIPs();
            sb.append("LocalIP: ").append(value).append(", ");

            boolean isProxy = isProxy();
            if(isProxy){
                value = getProxyType();
                sb.append("Proxy: ").append(value).append(", ");
                Pair<String, Integer> proxy = NetworkReachabilityImpl.sProxy;
                if (null != proxy) {
                    sb.append("ProxyHost: ").append(proxy.first).append(", ");
                    sb.append("ProxyPort: ").append(proxy.second).append(", ");
                }
            }


            // Delete the extra ", "
            int sbLen = sb.length();
            // Removes the trailing ", ". The NetworkType segment is always appended, so the
            // builder holds at least two characters.
            sb.delete(sbLen - 2, sbLen);

            value = sb.toString();
            ErrorLogger.info(TAG, value);
        } catch (Throwable e) {
            ErrorLogger.error(TAG, "printNetworkDetail error: " + e);
        }
    }

    /**
     * 打印出NetworkDetail信息，并限制打印的时间间隔
     *
     * @see #printNetworkDetail()
     */
    public static void printNetworkDetailRestricted() {
        // Uses elapsedRealtime, which is monotonic and unaffected by wall-clock changes. For
        // example, with the last print at 100000 ms and now at 150000 ms, the 50000 ms gap is
        // under 60000, so the print is skipped. The initial 0 lets the first call print once
        // uptime exceeds a minute.
        final long PRINT_NETWORK_DETAIL_INTERVAL = 60 * 1000; // 1分钟
        long currentTimestamp = SystemClock.elapsedRealtime();
        if (currentTimestamp - sLastPrintNetworkDetailTimestamp > PRINT_NETWORK_DETAIL_INTERVAL) {
            printNetworkDetail();
        }
    }

    /**
     * 注册网络广播接收器
     */
    private static void registerNetworkReceiver() {
        // Fast path once registered. Otherwise sAppContext is refreshed and registration is
        // double-checked under the class lock. A failure leaves the flag false for a retry. The
        // state is refreshed after every slow-path pass, even if another thread registered first.
        if (sIsRegistered) {
            return;
        }
        Context appContext = SCTXConfig.getApplicationContext();
        sAppContext = appContext;
        if (appContext != null) {
            // double check
            synchronized (NetworkReachabilityImpl.class) {
                if (!sIsRegistered) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    try {
                        appContext.registerReceiver(sNetworkChangeReceiver, intentFilter);
                        sIsRegistered = true;
                    } catch (Throwable e) {
                        sIsRegistered = false;
                        ErrorLogger.error(TAG, "registerReceiver failed:" + e.getLocalizedMessage());
                    }
                }
            }
            updateNetworkState(appContext);
        }
    }

    /**
     * 删除网络变化的事件监听
     *
     * @param listener 事件监听器
     */
    public static void removeNetworkChangeListener(NetworkStateChangeListener listener) {
        // Compares by identity and removes every entry for that listener, covering duplicate adds,
        // together with any cleared references.
        if (listener == null) {
            ErrorLogger.info(TAG, Log.getStackTraceString(new IllegalArgumentException("removeNetworkChangeListener fail: listener is null.")));
            return;
        }

        List<WeakReference<NetworkStateChangeListener>> array
                = new ArrayList<>(sListeners);

        for (WeakReference<NetworkStateChangeListener> w : array) {
            NetworkStateChangeListener l = w.get();
            if (l == null || l == listener) {
                sListeners.remove(w);
            }
        }
    }

    /**
     * reset network state as {@param networkType}
     *
     * @param networkType the type of network
     */
    private static void resetNetworkType(NetworkType networkType) {
        // Clears the APN, SSID and proxy, so callers must set those fields after this call; the
        // mobile and Wi-Fi branches of updateNetworkState do so.
        sNetworkType = networkType;
        sApn= "";
        sSsid = "";
        sProxy = null;
        ErrorLogger.debug(TAG, "resetNetworkType:"+networkType.description());
    }

    /**
     * Builds a one-line summary of the new state. isProxy and getProxyType only re-enter
     * registerNetworkReceiver, which returns at once when the receiver is registered.
     */
    private static void traceNetworkChanged() {
        try {
            StringBuilder sb = new StringBuilder(64);
            sb.append("Network changed, type=").append(sNetworkType.description());

            if (sNetworkType.isMobile()) {
                sb.append(", subType=").append(sNetworkSubType)
                        .append(", apn=").append(sApn);
            } else if (sNetworkType.isWifi()) {
                sb.append(", SSID=").append(sSsid);
            }

            if (isProxy()) {
                sb.append(", proxy=").append(getProxyType());

                Pair<String, Integer> proxy = NetworkReachabilityImpl.sProxy;
                if (null != proxy) {
                    sb.append(", proxyHost=").append(proxy.first)
                            .append(", proxyPort=").append(proxy.second);
                }
            }
            ErrorLogger.info(TAG, sb.toString());
        } catch (Throwable e) {
            ErrorLogger.error(TAG, "traceNetworkChanged error: " + e);
        }
    }

    /**
     * 更新网络状态的内部方法
     *
     * @param context android context，为避免内存泄露，建议传入ApplicationContext
     */
    private static void updateNetworkState(Context context) {
        // A null context is logged, and the cached state is left untouched.
        if (context == null) {
            ErrorLogger.info(TAG, Log.getStackTraceString(new IllegalArgumentException("updateNetworkState fail, context is null.")));
            return;
        }

        boolean  changed = false;
        // The old values are captured for the change comparison below.
        NetworkType newNetworkType = sNetworkType;
        String newApn = sApn;
        String newSsid = sSsid;
        try {
            synchronized (NetworkReachabilityImpl.class) {
                // The whole read and write runs under the class lock, so concurrent refreshes
                // cannot interleave their field writes.
                NetworkInfo networkInfo = getNetworkInfo(context);
                if (networkInfo != null && networkInfo.isConnected()) {
                    sConnected = true;
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // mobile network
                        sWifiConnected = false;
                        // The type is reset first, because the reset clears sApn, and the parsed
                        // APN is written afterwards.
                        resetNetworkType(parseMobileNetworkType(context, networkInfo));
                        sApn = parseExtraInfo(networkInfo.getExtraInfo());
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // Wi-Fi network
                        sWifiConnected = true;
                        sNetworkSubType = 0;
                        resetNetworkType(NetworkType.WIFI);
                        sSsid = parseSSID(getWifiInfo(context));
                        // The proxy is only parsed on Wi-Fi; every other branch leaves it null
                        // through resetNetworkType.
                        sProxy = parseWifiProxy();
                    } else {
                        // Other connected link types (for example Ethernet) become UNKNOWN with
                        // sConnected true and sWifiConnected false. As a result isMobile() reports
                        // true for them.
                        sWifiConnected = false;
                        sNetworkSubType = 0;
                        resetNetworkType(NetworkType.UNKNOWN);
                    }
                } else {// disconnected
                    sConnected = false;
                    sWifiConnected = false;
                    sNetworkSubType = 0;
                    resetNetworkType(NetworkType.NONE);
                }

                // Only the type, APN or SSID (compared ignoring case) count as a change. A subtype
                // or proxy change alone, for example a switch between two subtypes that both map
                // to G4, notifies nobody.
                if(sNetworkType != newNetworkType || !sApn.equalsIgnoreCase(newApn) || !sSsid.equalsIgnoreCase(newSsid)){
                    changed = true;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.error(TAG, "updateNetworkState:" + Log.getStackTraceString(e));
        }

        // Listeners run after the lock is released, on the thread that triggered the refresh.
        if (changed) {
            notifyNetworkChanged();
        }
    }
}
