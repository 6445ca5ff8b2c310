package com.ibm.utilities.collections.sets;

import java.util.logging.Logger;

/**
 * Provides direct access to the debug logger for performance purposes.
 * 
 */
public class PrimeSetDebug {
    /**
     * Separate logger whose FINER level PrimeSet samples into IS_DEBUGGING.
     */
    public static final String LOG_CLASS = PrimeSetDebug.class.getName();
    public static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

}
