/*
 * Switches the global configuration source to the given file for later ConfigUtils.getValue calls
 * in this process, then echoes the path.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.utils.ConfigUtils;

/**
 * Description: 指定全局配置文件 (-c FILE)，对其后的命令生效
 */
public class ConfigCommandHandler implements CommandHandler {

    @Override
    public void exec(ParamsBean params, Object... args) {
        ConfigUtils.setConfigFile(params.getConfigFile());
        System.out.println(LocaleHandler.get("cmd_txt_config") + " " + params.getConfigFile());
    }
}
