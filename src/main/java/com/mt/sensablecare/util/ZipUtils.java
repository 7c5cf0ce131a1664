/*
 * ZIP helpers. compressFile writes one file as a single-entry archive, and isValidZip checks
 * whether a file opens as a ZIP. Both report through a boolean instead of throwing.
 */
package com.mt.sensablecare.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips one file into a single-entry archive at zipFileName and returns true on success, false
     * on any exception, after which no partial archive is left. Both files are closed either way.
     */
    public static boolean compressFile(File sourceFile, String zipFileName) {
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        try {
            dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            // Copies in 2048-byte chunks. read returns how many bytes it filled, so a 5000-byte
            // file is written as 2048, 2048 and 904.
            byte data[] = new byte[2048];
            FileInputStream fi = new FileInputStream(sourceFile);
            origin = new BufferedInputStream(fi, 2048);
            ZipEntry entry = new ZipEntry(sourceFile.getName());
            entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }

            // Closing the ZipOutputStream finishes the entry and writes the archive's central
            // directory. Without it the file would not open as a ZIP.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // dest is non-null only once the output file has been opened, so the delete runs only
            // when there is a file to remove.
            if (dest != null) new File(zipFileName).delete();
            return false;
        } finally {
            try {
                if (origin != null) origin.close();
                if (dest != null) dest.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Constructing ZipFile reads the archive's central directory, so a missing, truncated or
     * non-ZIP file throws an IOException and gives false; entry contents are not decompressed or
     * checked.
     */
    public static boolean isValidZip(File zipFile) {
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(zipFile);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                    zipfile = null;
                }
            } catch (IOException e) {
            }
        }
    }
}
