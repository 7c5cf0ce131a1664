package com.mt.sensablecare.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.StandIns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The service's log upload: yesterday's log is renamed, zipped and sent once the station is connected. */
public class LogUploadTest extends OnStandIns {

    @Test
    public void stationConnectZipsAndUploadsYesterdaysLogButKeepsTodays() throws Exception {
        // The app's log folder under the Robolectric data directory; mkdirs creates it if the
        // folder does not exist.
        File dir = new File(Environment.getDataDirectory() + "/data/com.mt.sensablecare/log");
        dir.mkdirs();
        LogFileNamer namer = new LogFileNamer(EnvInfo.getAndroidId(RuntimeEnvironment.getApplication()));
        // A time 24 hours earlier gives yesterday's local date in the name, so the app will treat
        // this file as one to upload.
        String yesterday = namer.generateFileName(0, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        byte[] log = "yesterday's log\n".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(dir, yesterday).toPath(), log);
        File today = new File(dir, namer.generateFileName(0, System.currentTimeMillis()));
        Files.write(today.toPath(), "today's log\n".getBytes(StandardCharsets.UTF_8));

        StandIns.walkToHome("nurse1", "Passw0rd!");
        // The event socket's connect starts a pass: 10 s to rename, 10 s to zip, 1 min to upload.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(110);
        // Each turn runs main looper work and then sleeps a second so the service's timed steps
        // can move forward.
        while (StandIns.server.uploads.isEmpty() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(1000);
        }

        assertEquals(1, StandIns.server.uploads.size());
        String name = StandIns.server.uploads.keySet().iterator().next();
        String stem = yesterday.substring(0, yesterday.length() - ".log".length());
        // The sent name is yesterday's stem, then a dash and four digits, then .zip, for example
        // stem plus -1234.zip.
        assertTrue(name, name.matches(java.util.regex.Pattern.quote(stem) + "-\\d{4}\\.zip"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StandIns.server.uploads.get(name)))) {
            ZipEntry entry = zip.getNextEntry();
            // The entry inside the zip carries the same name with .log, so the file was renamed
            // before it was zipped.
            assertEquals(name.replace(".zip", ".log"), entry.getName());
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // read gives -1 at the end of the entry, which ends the loop; the bytes are then
            // compared with what was written.
            for (int n; (n = zip.read(buffer)) > 0; ) {
                content.write(buffer, 0, n);
            }
            assertArrayEquals(log, content.toByteArray());
        }
        // The zip is deleted after sending, which may happen after the upload is recorded, so the
        // test waits for it.
        StandIns.await("the sent zip deleted", () -> !new File(dir, name).exists());
        assertTrue("today's live log stays", today.exists());
        assertFalse(new File(dir, yesterday).exists());
    }
}
