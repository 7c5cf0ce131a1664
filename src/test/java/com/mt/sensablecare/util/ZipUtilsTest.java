package com.mt.sensablecare.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compressedLogFileIsAValidZipHoldingTheFile() throws Exception {
        File log = tmp.newFile("Android-2026-12-13-a.log");
        Files.write(log.toPath(), "{\"event\":\"x\"}\n".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "log.zip");
        int open = openFiles();

        assertTrue(ZipUtils.compressFile(log, zip.getPath()));
        assertEquals("files left open", open, openFiles());
        assertTrue(ZipUtils.isValidZip(zip));
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals("{\"event\":\"x\"}\n",
                    new String(z.getInputStream(z.getEntry(log.getName())).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void halfWrittenOrMissingArchiveIsNotValid() throws Exception {
        File broken = tmp.newFile("broken.zip");
        Files.write(broken.toPath(), "PK\u0003\u0004 not a zip".getBytes(StandardCharsets.UTF_8));

        assertFalse(ZipUtils.isValidZip(broken));
        int open = openFiles();
        assertFalse(ZipUtils.compressFile(new File(tmp.getRoot(), "absent.log"), new File(tmp.getRoot(), "a.zip").getPath()));
        assertEquals("files left open", open, openFiles());
        assertFalse("no partial archive", new File(tmp.getRoot(), "a.zip").exists());
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }
}
