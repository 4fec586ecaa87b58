/*
 * Holds one version offered for upgrade: its version string, patch number and description text.
 */
package com.quanetia.patch.bean;

/**
 * Description: 版本
 */
public class VersionItem {

    /**
     * 版本号
     */
    private String version;
    /**
     * 补丁号
     */
    private String patch;
    /**
     * 描述
     */
    private String cont;

    public VersionItem() {
    }

    public VersionItem(String version, String patch, String cont) {
        this.version = version;
        this.patch = patch;
        this.cont = cont;
    }

    public VersionItem(String version) {
        this.version = version;
        // This constructor fills cont with the same fixed line three times, separated by newlines;
        // the other constructors leave the fields they are not given null.
        this.cont = "构造函数说明，请确保和下面的block tags之间保留一行空行\n" +
                "构造函数说明，请确保和下面的block tags之间保留一行空行\n" +
                "构造函数说明，请确保和下面的block tags之间保留一行空行";
    }

    public VersionItem(String version, String patch) {
        this.version = version;
        this.patch = patch;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getVersion() {
        return version;
    }

    public String getPatch() {
        return patch;
    }

    public String getCont() {
        return cont;
    }
}
