/*
 * One shared java.util.logging logger; a level set on it applies library-wide.
 */
package com.quatetix.net.log;

import java.util.logging.Logger;

/**
 * 通讯库日志
 */
public class ConsoleLogger {

    private static final Logger LOGGER = Logger.getLogger("com.quatetix.net");

    public static Logger getLogger() {
        return LOGGER;
    }
}
