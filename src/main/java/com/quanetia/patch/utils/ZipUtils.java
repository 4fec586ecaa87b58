/*
 * Extracts each entry of a zip archive into a folder, creating directories as needed and
 * overwriting existing files.
 */
package com.quanetia.patch.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Description: 解压
 */
public class ZipUtils {

    public static void unzip(String zip, String folder) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Backslashes in entry names become slashes, so archives made with Windows
                // separators still unpack into subfolders.
                File target = new File(folder, entry.getName().replace('\\', '/'));
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    // Copying from the ZipInputStream reads only the current entry's data.
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
