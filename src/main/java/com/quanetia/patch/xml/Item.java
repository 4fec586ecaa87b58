/*
 * JAXB mapping of one ignore entry: type and path come from attributes, and each nested property
 * element becomes a Property. The constants name the entry kinds ini, prop, file and dir.
 */
package com.quanetia.patch.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Description: upgrade-ignore.xml 中的忽略项
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {

    public static final String ITEM_TYPE_INI = "ini";
    public static final String ITEM_TYPE_PROP = "prop";
    public static final String ITEM_TYPE_FILE = "file";
    public static final String ITEM_TYPE_DIR = "dir";

    @XmlAttribute
    private String type;

    @XmlAttribute
    private String path;

    /**
     * Starts as an empty list, so code that reads it does not get null when no property children
     * are present.
     */
    @XmlElement(name = "property")
    private List<Property> props = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public List<Property> getProps() {
        return props;
    }
}
