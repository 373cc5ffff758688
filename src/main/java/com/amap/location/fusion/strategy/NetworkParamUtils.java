/*
 * Reads request parameters from classes that are located only by name at run time: each getter
 * reflectively invokes one no-argument static method and converts a non-null result with
 * String.valueOf. Any exception, for example a missing class or method, is swallowed and treated
 * as a null result. What a null becomes depends on the getter: getSession and getSpm return null,
 * getAosChannel returns a fixed default channel string, and the others return an empty string.
 */
package com.amap.location.fusion.strategy;

import com.amap.location.support.util.ReflectUtils;

public class NetworkParamUtils {

    /**
     * Callers must handle null here, because both failure and a null result return null rather
     * than an empty string.
     */
    public static String getSession() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getSession");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return null;
        }
        return String.valueOf(result);
    }

    /**
     * Like getSession, this passes null through, so callers must check for it.
     */
    public static String getSpm() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getSpm");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return null;
        }
        return String.valueOf(result);
    }

    /**
     * This is the only getter that reads a different target class, and it returns a fixed
     * non-empty default when the lookup fails or yields null.
     */
    public static String getAosChannel() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.autonavi.server.aos.serverkey", "getAosChannel");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "amap7a";
        }
        return String.valueOf(result);
    }

    /**
     * An empty string stands for both a failed lookup and a null result, so callers cannot tell
     * them apart.
     */
    public static String getDip() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getDip");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    public static String getDiv() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getDiv");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    public static String getDibv() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getDibv");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    public static String getDic() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getDic");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    /**
     * The result is whatever the target's toString produces, since String.valueOf is applied to
     * any non-null object.
     */
    public static String getMac() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getMac");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    public static String getIsn() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getIsn");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    public static String getCifa() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getCifa");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    /**
     * The reflected method name ends in an uppercase ID, unlike this getter's name; the string
     * must match the target method exactly or the call fails and an empty string is returned.
     */
    public static String getTaobaoId() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getTaobaoID");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }

    /**
     * Empty on failure like the other getters, so an empty value must be treated as unknown.
     */
    public static String getAdiu() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getAdiu");
        } catch (Exception e) {
            // ignore
        }
        if (result == null) {
            return "";
        }
        return String.valueOf(result);
    }
}
