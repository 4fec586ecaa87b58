/*
 * Runs the patch file named in the parameters through the shared PatchHandler, passing on the
 * validation-skip flag and any extra arguments.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;

/**
 * Description: 执行补丁包 (-f / -file，或直接给出补丁文件)
 */
public class PatchCommandHandler implements CommandHandler {

    @Override
    public void exec(ParamsBean params, Object... args) {
        PatchHandler.getInstance().setIgnoreValidate(params.isIgnoreValidate()).exec(params.getPatchFile(), args);
    }
}
