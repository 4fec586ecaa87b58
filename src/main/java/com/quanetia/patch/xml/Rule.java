/*
 * One rule element, with the mode as an attribute and the path as element text.
 */
package com.quanetia.patch.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Description: 升级规则，mode 为 add、update 或 delete，text 为相对根目录的路径
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Rule {

    @XmlValue
    private String text;

    @XmlAttribute
    private String mode;

    /**
     * JAXB needs this no-argument constructor to create instances while reading XML; the
     * two-argument constructor builds rules in code.
     */
    public Rule() {
    }

    public Rule(String text, String mode) {
        this.text = text;
        this.mode = mode;
    }

    public String getText() {
        return text;
    }

    public String getMode() {
        return mode;
    }
}
