/*
 * Carries the parsed start parameters: UI and validation-skip flags, config and patch file paths,
 * product code, target version, architecture, the raw argument array and the commands found. Every
 * setter returns this, so values can be set in one chained expression, e.g. new
 * ParamsBean().setArgs(args).setOpenUI(true).
 */
package com.quanetia.patch.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 启动参数
 */
public class ParamsBean {

    // 是否打开ui
    private boolean openUI;

    // 配置文件
    private String configFile;

    // 补丁包文件
    private String patchFile;

    // 全部启动参数
    private String[] args;

    // 产品代码
    private String productCode;

    // 升级版本
    private String version;

    // 操作系统架构(32、64)
    private String arch;

    // 忽略验证
    private boolean ignoreValidate;

    // 命令
    private List<Command> commands = new ArrayList<>();

    public ParamsBean setOpenUI(boolean openUI) {
        this.openUI = openUI;
        return this;
    }

    public ParamsBean setConfigFile(String configFile) {
        this.configFile = configFile;
        return this;
    }

    public ParamsBean setPatchFile(String patchFile) {
        this.patchFile = patchFile;
        return this;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array show through
     * getArgs and toString.
     */
    public ParamsBean setArgs(String[] args) {
        this.args = args;
        return this;
    }

    public ParamsBean setProductCode(String productCode) {
        this.productCode = productCode;
        return this;
    }

    public ParamsBean setVersion(String version) {
        this.version = version;
        return this;
    }

    public ParamsBean setArch(String arch) {
        this.arch = arch;
        return this;
    }

    public ParamsBean setIgnoreValidate(boolean ignoreValidate) {
        this.ignoreValidate = ignoreValidate;
        return this;
    }

    /**
     * commands starts as an empty list, so getCommands is non-null unless null is passed here; the
     * list passed in is kept as is, not copied.
     */
    public ParamsBean setCommands(List<Command> commands) {
        this.commands = commands;
        return this;
    }

    public boolean isOpenUI() {
        return openUI;
    }

    public String getConfigFile() {
        return configFile;
    }

    public String getPatchFile() {
        return patchFile;
    }

    public String[] getArgs() {
        return args;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getVersion() {
        return version;
    }

    public String getArch() {
        return arch;
    }

    public boolean isIgnoreValidate() {
        return ignoreValidate;
    }

    /**
     * Returns the stored list itself, so adding to it changes this bean's commands.
     */
    public List<Command> getCommands() {
        return commands;
    }

    @Override
    public String toString() {
        // deepToString prints args element by element and prints null when args was never set;
        // unset strings also print as null.
        return "ParamsBean(" +
                "openUI=" + isOpenUI() +
                ", configFile=" + getConfigFile() +
                ", patchFile=" + getPatchFile() +
                ", args=" + Arrays.deepToString(getArgs()) +
                ", productCode=" + getProductCode() +
                ", version=" + getVersion() +
                ", arch=" + getArch() +
                ", ignoreValidate=" + isIgnoreValidate() +
                ", commands=" + getCommands() +
                ")";
    }
}
