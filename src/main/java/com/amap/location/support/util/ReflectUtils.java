package com.amap.location.support.util;

import java.lang.reflect.Method;

public class ReflectUtils {
    /** Calls obj's public method by name with args (matched by count and type); null on failure. */
    public static Object invokeMethod(Object obj, String name, Object[] args) {
        if (obj == null) {
            return null;
        }
        Object[] params = args == null ? new Object[0] : args;
        for (Method method : obj.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != params.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            boolean match = true;
            for (int i = 0; i < types.length; i++) {
                if (params[i] != null && !types[i].isInstance(params[i]) && !types[i].isPrimitive()) {
                    match = false;
                    break;
                }
            }
            if (!match) {
                continue;
            }
            try {
                return method.invoke(obj, params);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static Object invokeVoidParameterStaticMethod(String className, String methodName) throws Exception {
        Method method = Class.forName(className).getMethod(methodName);
        return method.invoke(null);
    }
}
