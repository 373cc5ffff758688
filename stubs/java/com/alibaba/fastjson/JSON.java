// Stand-in for fastjson's JSON: serialises beans (public getters), lists, maps and plain values with org.json.
package com.alibaba.fastjson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public abstract class JSON {
    public static String toJSONString(Object object) {
        try {
            Object value = toJson(object);
            return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
        } catch (Exception e) {
            // A failing getter or other serialisation error gives null here, whereas fastjson
            // throws a JSONException.
            return null;
        }
    }

    private static Object toJson(Object object) throws Exception {
        if (object == null) {
            return JSONObject.NULL;
        }
        if (object instanceof CharSequence || object instanceof Number || object instanceof Boolean) {
            return object instanceof CharSequence ? object.toString() : object;
        }
        if (object instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) object) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                // A null map value is written as null here, whereas fastjson by default leaves
                // that key out.
                json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return json;
        }
        // Only public getters are read, so public fields are left out, whereas fastjson writes
        // them as well.
        Map<String, Method> getters = new TreeMap<>();
        for (Method method : object.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            if (name.startsWith("get") && name.length() > 3) {
                getters.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), method);
            } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                getters.put(Character.toLowerCase(name.charAt(2)) + name.substring(3), method);
            }
        }
        for (Map.Entry<String, Method> getter : getters.entrySet()) {
            Object value = getter.getValue().invoke(object);
            if (value != null) {
                json.put(getter.getKey(), toJson(value));
            }
        }
        return json;
    }
}
