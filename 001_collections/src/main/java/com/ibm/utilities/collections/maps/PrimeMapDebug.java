/*
 * Shared logger for the maps package, named after this class.
 */
package com.ibm.utilities.collections.maps;

import java.util.logging.Logger;

public class PrimeMapDebug
{
    public static final String LOG_CLASS = PrimeMapDebug.class.getName();
    public static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
}
