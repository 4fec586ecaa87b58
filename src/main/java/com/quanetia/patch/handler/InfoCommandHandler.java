/*
 * Prints the product code, the system version with its architecture, and the patch number when one
 * is set, all read from attsite.ini [options].
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.utils.ConfigUtils;

/**
 * Description: 打印产品信息 (-i)，与主窗口所示相同
 */
public class InfoCommandHandler implements CommandHandler {

    @Override
    public void exec(ParamsBean params, Object... args) {
        System.out.println(ConfigUtils.getIniValue("options", "product_code", ""));
        // An empty or missing arch value prints as 32 inside the parentheses.
        System.out.println(LocaleHandler.get("ui_txt_curVer") + " " + ConfigUtils.getIniValue("options", "system_version", "")
                + " (" + ConfigUtils.getIniValue("options", "arch", "32") + ")");
        VersionCommandHandler.printPatch();
    }
}
