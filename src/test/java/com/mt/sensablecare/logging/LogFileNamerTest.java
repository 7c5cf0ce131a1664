package com.mt.sensablecare.logging;

import static org.junit.Assert.assertEquals;

import com.elvishew.xlog.LogLevel;

import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;

public class LogFileNamerTest {

    /**
     * Default zone and locale are JVM-wide, so both are captured when the test is built and
     * restored after it.
     */
    private final TimeZone saved = TimeZone.getDefault();
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
        Locale.setDefault(savedLocale);
    }

    @Test
    public void logLinesKeepIsoDigitsWhateverTheDeviceLanguage() {
        // The default locale is Arabic, yet the line must still carry ASCII digits.
        Locale.setDefault(new Locale("ar"));
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 1714600800000 ms is 2024-05-01T22:00:00Z. With UTC as the default zone, the offset
        // prints as +0000, followed by the level letter, the tag and the message.
        assertEquals("2024-05-01T22:00:00+0000 I tag message",
                new LogFormatter().flatten(1714600800000L, LogLevel.INFO, "tag", "message").toString());
    }

    @Test
    public void oneFilePerLocalDayNamedWithTheDeviceSuffix() {
        LogFileNamer namer = new LogFileNamer("a1b2c3");
        long utcLateEvening = 1714600800000L; // 2024-05-01T22:00:00Z

        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The date in the name comes from the default time zone, and the suffix is the one passed
        // to the constructor.
        assertEquals("Android-2024-05-01-a1b2c3.log", namer.generateFileName(0, utcLateEvening));
        // Rotation does not change the name; LogFileUploader renames and zips by the date.
        assertEquals("Android-2024-05-01-a1b2c3.log", namer.generateFileName(3, utcLateEvening + 3_600_000L));

        // A time zone change is picked up: in UTC+8 the same instant is already the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        assertEquals("Android-2024-05-02-a1b2c3.log", namer.generateFileName(0, utcLateEvening));
    }
}
