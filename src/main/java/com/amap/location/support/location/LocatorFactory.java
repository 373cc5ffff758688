package com.amap.location.support.location;

import java.util.HashMap;
import java.util.Map;

/**
 * The optional locators a device offers, by id ("1" RTK, "9" the maker's high-precision service), as the
 * host registers them; null for one the device does not have.
 */
public class LocatorFactory {
    /** Makes one locator. */
    public interface Creator {
        AbstractLocator create();
    }

    private static final LocatorFactory INSTANCE = new LocatorFactory();
    private final Map<String, Creator> creators = new HashMap<String, Creator>();

    public static LocatorFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String id, Creator creator) {
        creators.put(id, creator);
    }

    public synchronized AbstractLocator create(String id) {
        Creator creator = creators.get(id);
        return creator == null ? null : creator.create();
    }
}
