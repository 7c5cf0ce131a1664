/*
 * Holds one shared US-locale formatter for timestamps with a numeric zone offset, such as
 * 2024-01-31T09:05:00+0800.
 */
package com.mt.sensablecare.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
}
