/*
 * Saves the product code, version, arch and upgrade server into the config "options" section. It
 * then copies the bundled service start and stop scripts into the Config folder and the
 * upgrade-ignore.xml file into the working directory.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.utils.ConfigUtils;
import com.quanetia.patch.utils.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitCommandHandler implements CommandHandler {

    private static final Logger log = LoggerFactory.getLogger(InitCommandHandler.class);

    @Override
    public void exec(ParamsBean params, Object... args) {
        // 写入Config配置
        ConfigUtils.setConfigValue("options", "product_code", params.getProductCode());
        // The version is set only when INIT had its values, since a missing version removes INIT
        // from the command list.
        ConfigUtils.setConfigValue("options", "system_version", params.getVersion());
        ConfigUtils.setConfigValue("options", "arch", params.getArch());
        // Copies the upgrade_server value from ConfigUtils.getValue into the options section.
        ConfigUtils.setConfigValue("options", "upgrade_server", ConfigUtils.getValue("upgrade_server"));

        try {
            // 保存服务脚本及升级忽略配置
            FileUtils.saveFile(ConfigUtils.getRootPath() + "/Config/startAllService.bat", getClass().getResourceAsStream("/resources/startAllService.bat"));
            FileUtils.saveFile(ConfigUtils.getRootPath() + "/Config/stopAllService.bat", getClass().getResourceAsStream("/resources/stopAllService.bat"));
            // Unlike the scripts, this file goes to the working directory, not the root path.
            FileUtils.saveFile(System.getProperty("user.dir") + "/upgrade-ignore.xml", getClass().getResourceAsStream("/resources/upgrade-ignore.xml"));
        } catch (Exception e) {
            // Errors are logged and swallowed, so the config values written above stay; a failing
            // save also skips the saves after it.
            log.error("", e);
        }
    }
}
