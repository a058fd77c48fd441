/*
 * Stand-in for the maker's logging plug-in, which no registry serves: it writes the plug-in id and
 * the message to System.err. It is compiled for the build and kept out of the plug-in's jar.
 */
package com.st.stm32cube.common.logger;

public class MCULoggerPlugin {

    public static void logException(String pluginId, Throwable e) {
        System.err.println(pluginId + ": " + e);
    }

    public static void logErrorMessage(String pluginId, String message) {
        System.err.println(pluginId + ": " + message);
    }
}
