/*
 * One kept setting, for example <property section="options">db_host</property>, where the section
 * is an attribute and the key is the element text.
 */
package com.quanetia.patch.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Description: 升级时保留的配置项，text 为 section 下的键
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Property {

    @XmlAttribute
    private String section;

    @XmlValue
    private String text;

    public String getSection() {
        return section;
    }

    public String getText() {
        return text;
    }
}
