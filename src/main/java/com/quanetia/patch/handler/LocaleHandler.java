/*
 * Loads the UI and console texts once from a UTF-8 properties resource on the classpath and looks
 * them up by key.
 */
package com.quanetia.patch.handler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Description: 界面与命令行文本，来自 /resources/locale.properties (UTF-8)
 */
public class LocaleHandler {

    private static final Properties texts = new Properties();

    static {
        // An explicit UTF-8 reader is used because Properties.load(InputStream) would read the
        // file as ISO-8859-1.
        try (Reader in = new InputStreamReader(LocaleHandler.class.getResourceAsStream("/resources/locale.properties"), StandardCharsets.UTF_8)) {
            texts.load(in);
        } catch (IOException e) {
            // Thrown from a static initializer, this reaches callers as
            // ExceptionInInitializerError on first use of the class.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return 未知的键原样返回
     */
    public static String get(String key) {
        return texts.getProperty(key, key);
    }
}
