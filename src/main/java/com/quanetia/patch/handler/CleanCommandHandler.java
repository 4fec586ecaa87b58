/*
 * Deletes each directory in the working directory whose name is all digits, printing one localized
 * line for each folder it deletes.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;
import com.quanetia.patch.utils.FileUtils;

import java.io.File;

/**
 * Description: 清理工作目录中以毫秒时间命名的临时文件夹 (-cl)
 */
public class CleanCommandHandler implements CommandHandler {

    @Override
    public void exec(ParamsBean params, Object... args) {
        File[] files = new File(System.getProperty("user.dir")).listFiles();
        // listFiles returns null when the working directory cannot be listed, so there is nothing
        // to clean.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The name must be digits only: "12345" is removed, while "v2" or "123a" is kept;
            // plain files are never touched.
            if (file.isDirectory() && file.getName().matches("\\d+")) {
                FileUtils.delete(file);
                System.out.println(LocaleHandler.get("cmd_txt_clean") + " " + file.getName());
            }
        }
    }
}
