/*
 * Relative request paths that UpgradeServer appends to HttpUtils.URI for each server call.
 */
package com.quanetia.patch.api;

/**
 * Description: 服务API
 */
public class API {

    public static String CHECK_VERSION = "/packUpgradeVersion.do?checkVersion";
    public static String DOWNLOAD_PATCH = "/packPatch.do?download";
    public static String PROCESS = "/skip.do?getProcess";
}
