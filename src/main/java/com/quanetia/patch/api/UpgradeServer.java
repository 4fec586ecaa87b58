/*
 * Talks to the upgrade server over HTTP for three tasks: listing the versions offered for the
 * installed one, downloading a patch package to a local path, and polling how far the server has
 * got in building that package. Request parameters come from the options section of the INI config
 * through ConfigUtils, and each URL is HttpUtils.URI plus a path from API. download ties the other
 * two together: it tags its request with a clientId and polls getProcess with that same id on a
 * ThreadExecutor schedule while HttpUtils.download blocks. It reports progress to the caller's
 * IProcess. Failures in listing or downloading are logged, shown in an error dialog and rethrown.
 */
package com.quanetia.patch.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanetia.patch.bean.VersionItem;
import com.quanetia.patch.handler.LocaleHandler;
import com.quanetia.patch.thread.ThreadExecutor;
import com.quanetia.patch.ui.IProcess;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 服务提供
 */
public class UpgradeServer {

    private static final Logger log = LoggerFactory.getLogger(UpgradeServer.class);
    /**
     * 检测版本
     * @return
     */
    public static List<VersionItem> getVersionList(){
        // Starts empty, so a response without data gives an empty list rather than null.
        List<VersionItem> result = new ArrayList<>();
        try {
            String url = HttpUtils.URI + API.CHECK_VERSION;
            Map<String, String> params = new HashMap<>();
            params.put("productCode", ConfigUtils.getIniValue("options", "product_code", ""));
            params.put("os", "windows");
            params.put("arch", ConfigUtils.getIniValue("options", "arch", "32"));
            params.put("version", ConfigUtils.getIniValue("options", "system_version", ""));

            JSONObject resp = JSON.parseObject(HttpUtils.post(url, params));

            if (resp.get("data") == null) {
                return result;
            }

            JSONArray items = resp.getJSONArray("data");
            for (int i = 0; i < items.size(); i++){
                // Each element is read as a plain map: updateLog becomes the item's cont and
                // version its version, while patch stays null; for example
                // {"version":"2.1","updateLog":"fixes"} gives an item with version 2.1 and cont
                // fixes.
                Map map = items.getObject(i, Map.class);
                VersionItem v = new VersionItem();
                v.setCont((String) map.get("updateLog"));
                v.setVersion((String) map.get("version"));
                result.add(v);
            }
            return result;
        } catch (Exception e) {
            log.error("check version error", e);
            // The dialog is shown before rethrowing, so the user sees the message and the caller
            // still gets the exception.
            JOptionPane.showMessageDialog(null, LocaleHandler.get("app_msg_checkerror"), LocaleHandler.get("ui_title_tip"), JOptionPane.ERROR_MESSAGE);
            throw e;
        }
    }

    /**
     * 下载补丁包
     * @param item
     * @param localFilePath
     * @param pro
     */
    public static void download(VersionItem item, String localFilePath, final IProcess pro){
        try {
            Map<String, String> params = new HashMap<>();
            params.put("productCode", ConfigUtils.getIniValue("options", "product_code", ""));
            params.put("os", "windows");
            params.put("version", ConfigUtils.getIniValue("options", "system_version", ""));
            params.put("targetVersion", item.getVersion());
            params.put("arch", ConfigUtils.getIniValue("options", "arch", "32"));

            // 创建线程时间戳
            final String clientId = "clientId" +System.currentTimeMillis();
            // The timestamp-based id links this download request to the progress queries made by
            // the task below, so both must carry the same value.
            params.put("clientId", clientId);
            String url = HttpUtils.URI + API.DOWNLOAD_PATCH;

            // 定时刷新进度
            // First poll after 2 seconds, then every 5 seconds, until the download ends.
            ScheduledFuture<?> poll = ThreadExecutor.scheduleAtFixedRate(new Runnable() {
                // Last progress value seen, kept between runs because the scheduler reuses this
                // one task instance.
                private int p = 0;
                @Override
                public void run() {
                    // 生成完成
                    if (p >= 100) {
                        if (StringUtils.isNotBlank(HttpUtils.msg)){
                            pro.setProcessValue(100, HttpUtils.msg);
                        }
                        return;
                    }

                    // getProcess returns 0 on any error, so a failed query shows as no progress
                    // instead of stopping the poll.
                    p =  getProcess(clientId);
                    log.info(p + "");
                    pro.setProcessValue(p, LocaleHandler.get("app_msg_create"));
                    if (p >= 100){
                        // After generation reports 100, the IProcess range is narrowed to 30
                        // through 50.
                        pro.setProcessMin(30);
                        pro.setProcessMax(50);
                    }
                }
            }, 2, 5, TimeUnit.SECONDS);
            try {
                HttpUtils.download(url, params, localFilePath);
            } finally {
                // Cancelling in finally stops polling whether the download returns or throws;
                // false lets a run already in progress finish instead of interrupting it.
                poll.cancel(false);
            }
        } catch (Exception e) {
            log.error("download error", e);
            JOptionPane.showMessageDialog(null, LocaleHandler.get("app_msg_downerror"), LocaleHandler.get("ui_title_tip"), JOptionPane.ERROR_MESSAGE);
            throw e;
        }
    }

    /**
     * 获取补丁包生成进度
     * @param clientId
     * @return
     */
    public static int getProcess(String clientId){
        // clientId travels in the query string, so the POST body is an empty map.
        String url = HttpUtils.URI + API.PROCESS + "&clientId=" + clientId;
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject resp = JSON.parseObject(HttpUtils.post(url, params));
            // A missing totalProgress makes getInteger return null and unboxing it throws, so that
            // case also lands in the catch and yields 0.
            return resp.getInteger("totalProgress");
        } catch (Exception e) {
            log.error("process error", e);
            return 0;
        }
    }
}
