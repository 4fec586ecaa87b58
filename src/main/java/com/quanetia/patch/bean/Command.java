/*
 * Maps each command-line flag to the handler that carries it out, with short and long spellings
 * for several flags. Lookups compare the flag text exactly and case-sensitively against the
 * constants in declaration order.
 */
package com.quanetia.patch.bean;

import com.quanetia.patch.handler.CleanCommandHandler;
import com.quanetia.patch.handler.CommandHandler;
import com.quanetia.patch.handler.ConfigCommandHandler;
import com.quanetia.patch.handler.HelpCommandHandler;
import com.quanetia.patch.handler.InfoCommandHandler;
import com.quanetia.patch.handler.InitCommandHandler;
import com.quanetia.patch.handler.PatchCommandHandler;
import com.quanetia.patch.handler.RestoreCommandHandler;
import com.quanetia.patch.handler.VersionCommandHandler;

/**
 * Description: 系统命令
 */
public enum Command {

    /**
     * Each alias builds its own handler instance, so -v and -version share a handler type but not
     * an object.
     */
    V("-v", new VersionCommandHandler()),
    VERSION("-version", new VersionCommandHandler()),
    F("-f", new PatchCommandHandler()),
    FILE("-file", new PatchCommandHandler()),
    H("-h", new HelpCommandHandler()),
    HELP("-help", new HelpCommandHandler()),
    I("-i", new InfoCommandHandler()),
    C("-c", new ConfigCommandHandler()),
    /**
     * -ig has no handler, so callers of getHandler must allow for null on this flag.
     */
    IG("-ig", null),
    R("-r", new RestoreCommandHandler()),
    CL("-cl", new CleanCommandHandler()),
    INIT("-init", new InitCommandHandler())
    ;

    private String cmd;
    private CommandHandler handler;

    public CommandHandler getHandler() {
        return handler;
    }

    /**
     * These setters change the enum constant itself, which is shared by every part of the program
     * that uses it.
     */
    public void setHandler(CommandHandler handler) {
        this.handler = handler;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    Command(String cmd, CommandHandler handler) {
        this.cmd = cmd;
        this.handler = handler;
    }

    /**
     * 比较是否有对应的cmd
     * @param cmd
     * @return
     */
    public static boolean hasCommand(String cmd){
        for (Command command:values()) {
            if (command.getCmd().equals(cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取command
     * @param cmd
     * @return
     */
    public static Command getCommand(String cmd){
        // Returns null for an unknown or null flag, so callers either check hasCommand first or
        // test the result.
        for (Command command:values()) {
            if (command.getCmd().equals(cmd)) {
                return command;
            }
        }
        return null;
    }
}
