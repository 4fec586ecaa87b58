package com.quanetia.patch.handler;

import com.quanetia.patch.bean.ParamsBean;

/**
 * Description: 命令处理
 */
public interface CommandHandler {

    /**
     * @param params 启动参数
     * @param args 0: Frame
     */
    void exec(ParamsBean params, Object... args);
}
