/*
 * File helpers that treat backslashes as separators by turning them into slashes before building a
 * File. They also normalize path strings so relative paths from rule files can be compared. Copy,
 * write and save create missing parent directories, and IO errors from copy and write are rethrown
 * unchecked.
 */
package com.quanetia.patch.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 文件操作。路径中的 "\" 按 Windows 习惯视为分隔符
 */
public class FileUtils {

    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    private static File file(String path) {
        // For example, Config\a.ini becomes Config/a.ini, which java.io.File also accepts on
        // Windows.
        return new File(path.replace('\\', '/'));
    }

    public static boolean exists(String path) {
        return path != null && file(path).exists();
    }

    public static void delete(String path) {
        delete(file(path));
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void delete(File file) {
        // Children are removed first because File.delete fails on a non-empty directory. listFiles
        // returns null for a plain file, which ends the recursion. A failed delete is not
        // reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 复制文件或文件夹，自动创建目标的父目录; 源不存在时不做任何操作
     */
    public static void copy(String src, String dest) {
        copy(file(src), file(dest));
    }

    private static void copy(File src, File dest) {
        if (!src.exists()) {
            log.warn("copy skipped, not found: " + src);
            return;
        }
        try {
            if (src.isDirectory()) {
                dest.mkdirs();
                for (File child : src.listFiles()) {
                    copy(child, new File(dest, child.getName()));
                }
            } else {
                // Parents are created for each file, so a copy into a new subfolder succeeds; an
                // existing target is overwritten.
                dest.getParentFile().mkdirs();
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 清空文件夹，不存在时创建
     */
    public static void clean(String dir) {
        File folder = file(dir);
        delete(folder);
        folder.mkdirs();
    }

    public static void write(String path, String text, boolean append) {
        File target = file(path);
        target.getAbsoluteFile().getParentFile().mkdirs();
        try {
            // CREATE with APPEND adds to the end, while CREATE with TRUNCATE_EXISTING replaces the
            // content; either way the file is created if missing.
            Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * 读取流的全部内容
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until end of stream; the stream is left open for the caller.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void saveFile(String path, InputStream in) throws IOException {
        File target = file(path);
        target.getAbsoluteFile().getParentFile().mkdirs();
        try {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // The input stream is closed even when the copy fails.
            in.close();
        }
    }

    /**
     * 拼接路径，"\" 写为 "/"
     */
    public static String path(String... parts) {
        // Joining "a\" and "/b" gives "a\//b"; converting the backslash gives "a///b", and
        // collapsing the run of slashes gives "a/b".
        return String.join("/", parts).replace('\\', '/').replaceAll("/{2,}", "/");
    }

    /**
     * 规则路径是否指向同一文件(不计分隔符的写法与开头的分隔符)
     */
    public static boolean equalName(String a, String b) {
        // The comparison ignores case, so \Config\ATTSITE.ini equals config/attsite.ini.
        return a != null && b != null && rulePath(a).equalsIgnoreCase(rulePath(b));
    }

    /**
     * 规则路径 path 是否在文件夹 dir 之下
     */
    public static boolean isFileChild(String dir, String path) {
        // A trailing slash on dir is dropped and one slash is added back, so Config matches
        // Config/a.ini but not Config2/a.ini or Config itself; case is ignored.
        return dir != null && path != null
                && rulePath(path).toLowerCase().startsWith(rulePath(dir).toLowerCase().replaceAll("/$", "") + "/");
    }

    private static String rulePath(String path) {
        // Trims, normalizes separators and strips leading slashes; for example, " /Config\a.ini"
        // becomes Config/a.ini.
        return path(path.trim()).replaceAll("^/+", "");
    }
}
