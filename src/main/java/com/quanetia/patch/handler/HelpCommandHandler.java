/*
 * Prints the usage line, then one line for each Command constant.
 */
package com.quanetia.patch.handler;

import com.quanetia.patch.bean.Command;
import com.quanetia.patch.bean.ParamsBean;

/**
 * Description: 打印命令说明 (-h / -help)
 */
public class HelpCommandHandler implements CommandHandler {

    @Override
    public void exec(ParamsBean params, Object... args) {
        System.out.println(LocaleHandler.get("cmd_help_usage"));
        for (Command command : Command.values()) {
            // The description key is cmd_help_ plus the lower-cased constant name; %-10s
            // left-aligns the command in a 10-character column so the descriptions line up.
            System.out.println(String.format("  %-10s %s", command.getCmd(), LocaleHandler.get("cmd_help_" + command.name().toLowerCase())));
        }
    }
}
