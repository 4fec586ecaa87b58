/*
 * Prints the current system version and, through printPatch, the patch number; printPatch is
 * package-private so InfoCommandHandler can reuse it.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.utils.ConfigUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 打印当前版本 (-v / -version)
 */
public class VersionCommandHandler implements CommandHandler {

    @Override
    public void exec(ParamsBean params, Object... args) {
        System.out.println(LocaleHandler.get("ui_txt_curVer") + " " + ConfigUtils.getIniValue("options", "system_version", ""));
        printPatch();
    }

    /**
     * 补丁号，已设置时打印
     */
    static void printPatch() {
        String patch = ConfigUtils.getIniValue("options", "patch_version", "");
        // isNotBlank skips an empty or whitespace-only patch_version, so no patch line is printed
        // in that case.
        if (StringUtils.isNotBlank(patch)) {
            System.out.println(LocaleHandler.get("ui_txt_curPatch") + " " + patch);
        }
    }
}
