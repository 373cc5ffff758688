/*
 * Stores mixed-type values under string keys in an ArrayMap. Typed getters fall back to a default
 * when the key is absent or holds another type, and any put replaces the earlier value whatever
 * its type. It also carries a name, path, major/minor version, lock and enabled flags and a class
 * loader. The copy constructor carries all of these except the version, which restarts at 0 in a
 * copy.
 */
package unnamed;

import androidx.collection.ArrayMap;

/**
 * Represents a type-safe map of values.
 *
 */
public final class TypedValueMap
{

	/**
	 * Built once at class load and shared, map included, by every caller that reaches it.
	 */
	public static final TypedValueMap shared;
	static {
		shared = new TypedValueMap();
		shared.values = new ArrayMap();
	}

	public boolean enabled;

	public ClassLoader classLoader;

	public String name;
	public int major;
	public int minor;
	public boolean locked;
	public String path;
	public ArrayMap<String, Object> values;

	public TypedValueMap() {
		this.major = 0;
		this.enabled = true;
		this.minor = 0;
		this.values = new ArrayMap();
		this.locked = false;
		this.classLoader = TypedValueMap.class.getClassLoader();
	}

	public boolean contains(String key) {
		return this.values.containsKey(key);
	}

	public Object getValue(String key) {
		return this.values.get(key);
	}

	public String getName2() {
		return this.name;
	}

	@Override
	public Object clone() {
		 // The copy gets its own map, but that map holds the same value objects.
		 return new TypedValueMap(this);
    }

	public boolean getBoolean(String key) {
		 return this.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = this.values.get(key);
		// A missing key and a key mapped to null both return the default.
		if(value == null) {
			return defaultValue;
		} else {
			try {
				// Only a stored Boolean unboxes; an Integer under this key, for example, throws
				// and the catch returns the default.
				return (Boolean) value;
			} catch (ClassCastException castException) {
				 this.logTypeMismatch(key, value, "Boolean", defaultValue, castException);
				 return defaultValue;
			}
		}
	}

	public int getMajor() {
		return major;
	}

	public int getInt(String key) {
		 return this.getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		Object value = this.values.get(key);
		if(value == null) {
			return defaultValue;
		} else {
			try {
				// A stored Long is not an Integer, so it also yields the default rather than being
				// converted.
				return (Integer) value;
			} catch (ClassCastException castException) {
				 this.logTypeMismatch(key, value, "Integer", defaultValue, castException);
				 return defaultValue;
			}
		}
	}

	public Object getObject(String key) {
		return this.values.get(key);
	}

	public String getPath() {
		return this.path;
	}

	public int getMinor() {
		return this.minor;
	}

	public String getString(String key) {
		 Object value = this.values.get(key);
		 try {
			 // Casting null succeeds, so a missing key returns null; only a non-null value of
			 // another type reaches the catch.
			 return (String)value;
		 } catch (ClassCastException castException) {
			 this.reportCastError(key, value, "String", castException);
			 return null;
		 }
	}

	public void putBoolean(String key, boolean value) {
		this.values.put(key, value);
	}

	public void putInt(String key, int value){
		this.values.put(key, value);
	}

	public void putObject(String key, Object value) {
		this.values.put(key, value);
	}

	public void putString(String key, String value) {
		this.values.put(key, value);
	}

	public void putStringArray(String key, String[] value) {
		this.values.put(key, value);
	}

	public void remove(String key) {
		this.values.remove(key);
	}

	public void setVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public final void reportCastError(String key, Object value, String typeName, ClassCastException rootException) {
		 // String lookups have no caller default, so the mismatch message gets this placeholder.
		 String defaultValue = "<null>";
		 this.logTypeMismatch(key, value, typeName, defaultValue, rootException);
	}

	public final void logTypeMismatch(String key, Object value, String typeName, Object defaultValue, ClassCastException rootException){
		 String message = "Key " + key + " expected " + typeName + " but value was a " + value.getClass().getName() + ".  The default value " + defaultValue + " was returned.";

	}

	public TypedValueMap(TypedValueMap sourcePersistableBundle) {
		 ArrayMap source = sourcePersistableBundle.values;
		 if (source != null) {
			 // A new map, so later puts or removes on either object leave the other unchanged.
			 this.values = new ArrayMap(source);
		 } else {
			 this.values = null;
		 }

		 this.locked = sourcePersistableBundle.locked;
		 this.enabled = sourcePersistableBundle.enabled;
		 this.classLoader = sourcePersistableBundle.classLoader;
		 this.name = sourcePersistableBundle.getName2();
		 this.path = sourcePersistableBundle.getPath();
	}
}
