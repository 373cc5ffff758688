// Stand-in for the map SDK's global settings: keeps the exception logger it is given.
package com.amap.api.maps;

public final class MapsInitializer {
    private static volatile ExceptionLogger exceptionLogger;

    private MapsInitializer() {
    }

    public static void setExceptionLogger(ExceptionLogger logger) {
        exceptionLogger = logger;
    }

    public static ExceptionLogger getExceptionLogger() {
        return exceptionLogger;
    }
}
