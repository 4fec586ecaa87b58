/*
 * Reads and writes settings from two sources. The site ini under the root directory is cached in a
 * static field, loaded lazily on first read and reloaded after each write. The global properties
 * source is read fresh on each lookup. The root directory is the parent of the working directory,
 * and ini access is synchronized on the class.
 */
package com.quanetia.patch.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.ini4j.Config;
import org.ini4j.Ini;

/**
 * Description: 配置读取。根目录为工作目录的上级，站点配置为 根目录/Config/attsite.ini，
 * 全局配置为内置的 /resources/config.properties 或 -c 指定的文件
 */
public class ConfigUtils {

    // -c 指定的全局配置文件
    private static String configFile;

    // 已加载的 attsite.ini
    private static Ini attsite;

    public static String getRootPath() {
        // With working directory /opt/app/bin the root is /opt/app; the canonical form resolves
        // links and dots, and the plain path is used if that fails.
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile();
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            return dir.getPath();
        }
    }

    private static String getAttsitePath() {
        return getRootPath() + "/Config/attsite.ini";
    }

    /**
     * (重新)加载 attsite.ini
     */
    public static synchronized void loadAttsiteIni() {
        attsite = loadIni(getAttsitePath());
    }

    private static Ini loadIni(String path) {
        // Escape processing is off, so backslashes in values such as Windows paths are kept as
        // written.
        Config config = new Config();
        config.setEscape(false);
        config.setStrictOperator(true);
        Ini ini = new Ini();
        ini.setConfig(config);
        try {
            // A missing file yields an empty Ini, so lookups return null instead of failing.
            if (new File(path).exists()) {
                ini.load(new File(path));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ini;
    }

    public static synchronized String getIniValue(String section, String key) {
        // The first read loads the file; later reads use the cached Ini until a write reloads it.
        if (attsite == null) {
            loadAttsiteIni();
        }
        return attsite.get(section, key);
    }

    public static String getIniValue(String section, String key, String defaultValue) {
        // Both null and empty values fall back to the default.
        return StringUtils.defaultIfEmpty(getIniValue(section, key), defaultValue);
    }

    /**
     * 写入 attsite.ini，文件及目录不存在时创建
     */
    public static void setConfigValue(String section, String key, String value) {
        setIniValue(getAttsitePath(), section, key, value);
    }

    /**
     * 写入 ini 文件; value 为 null 时移除该键
     */
    public static synchronized void setIniValue(String path, String section, String key, String value) {
        Ini ini = loadIni(path);
        if (value == null) {
            // A null value removes the key instead of writing an empty value.
            ini.remove(section, key);
        } else {
            ini.put(section, key, value);
        }
        try {
            // The parent directory is created first, so storing a new file into a missing Config
            // folder succeeds.
            new File(path).getAbsoluteFile().getParentFile().mkdirs();
            ini.store(new File(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Reloads the cached attsite.ini after each write, whichever path was written, so later
        // reads see the change.
        loadAttsiteIni();
    }

    public static void setConfigFile(String file) {
        configFile = file;
    }

    /**
     * 读取全局配置
     */
    public static String getValue(String key) {
        Properties prop = new Properties();
        // With no -c file the bundled resource is used; the source is reopened on each call, so
        // edits take effect without a restart.
        try (InputStream in = configFile == null ? ConfigUtils.class.getResourceAsStream("/resources/config.properties")
                : new FileInputStream(configFile)) {
            prop.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return prop.getProperty(key);
    }
}
