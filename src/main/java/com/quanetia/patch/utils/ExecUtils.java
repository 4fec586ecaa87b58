/*
 * Runs shell commands in the working directory and collects their output, and uses this to run the
 * service start and stop batch scripts in the root Config folder. It also gathers the database
 * connection settings from attsite.ini.
 */
package com.quanetia.patch.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 执行系统命令
 */
public class ExecUtils {

    private static final Logger log = LoggerFactory.getLogger(ExecUtils.class);

    /**
     * 在工作目录下执行命令
     * @return 命令的输出
     */
    public static String execCmd(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command, null, new File(System.getProperty("user.dir")));
        // Closing stdin gives the child an immediate end of input, so a command that reads input
        // does not wait for it.
        process.getOutputStream().close();
        // The result is standard output followed by standard error, decoded with the platform
        // charset.
        String out = new String(FileUtils.readBytes(process.getInputStream())) + new String(FileUtils.readBytes(process.getErrorStream()));
        process.waitFor();
        return out;
    }

    public static String appendDQ(String text) {
        return "\"" + text + "\"";
    }

    public static void stopAllServices() {
        runScript("stopAllService.bat");
    }

    public static void startAllServices() {
        runScript("startAllService.bat");
    }

    private static void runScript(String name) {
        try {
            // The script path is quoted so a root path containing spaces stays one argument to cmd
            // /c.
            log.info(execCmd("cmd /c " + appendDQ(ConfigUtils.getRootPath() + "/Config/" + name)));
        } catch (Exception e) {
            // Failures are logged, not thrown, so callers carry on.
            log.error(name, e);
        }
    }

    /**
     * 数据库连接参数
     */
    public static JSONObject getNParams() {
        JSONObject params = new JSONObject();
        for (String key : new String[] {"db_host", "db_port", "db_name", "db_username", "db_pwd"}) {
            // Uses the two-argument getIniValue, so no default is applied to missing keys.
            params.put(key, ConfigUtils.getIniValue("options", key));
        }
        return params;
    }
}
