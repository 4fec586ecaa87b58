/*
 * Root of the ignore configuration: a project element holding item elements. getAttsiteItem picks
 * out the entry for the site ini file.
 */
package com.quanetia.patch.xml;

import com.quanetia.patch.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Description: 升级忽略配置 upgrade-ignore.xml
 */
@XmlRootElement(name = "project")
@XmlAccessorType(XmlAccessType.FIELD)
public class Project {

    @XmlElement(name = "item")
    private List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    /**
     * Config/attsite.ini 的 ini 项，其属性值在升级后保留; 没有时为 null
     */
    public Item getAttsiteItem() {
        for (Item item : items) {
            // Only type ini counts, and the path comparison ignores case and separator style, so
            // \Config\ATTSITE.ini matches; the first match wins.
            if (Item.ITEM_TYPE_INI.equals(item.getType()) && FileUtils.equalName(item.getPath(), "Config/attsite.ini")) {
                return item;
            }
        }
        return null;
    }
}
