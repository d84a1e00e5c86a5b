package com.selletra.ZenPakUpdt.Backend;

import org.apache.log4j.Logger;

/*
 * Clase encargada de manejar el log4j
 */
public class Log {
    /**
     * The logger is bound to this class, so its output shows under this class name in the log4j
     * configuration.
     */
    private static final Logger log = Logger.getLogger(Log.class);
}
