/*
 * Root element of a rules file. Its attributes give the version, target version, patch, product
 * code and ignore values, and its children form the ordered list of rules. Each attribute except
 * ignore has a setter, so code can fill in the metadata before writing the file.
 */
package com.quanetia.patch.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Description: 补丁包规则文件 patch/rules.xml，回滚文件 backup/rules.xml
 */
@XmlRootElement(name = "rules")
@XmlAccessorType(XmlAccessType.FIELD)
public class Rules {

    @XmlAttribute
    private String version;

    @XmlAttribute
    private String targetVersion;

    @XmlAttribute
    private String patch;

    @XmlAttribute
    private String productCode;

    /**
     * Has no setter, so its value comes only from the XML that was read.
     */
    @XmlAttribute
    private String ignore;

    /**
     * Rules keep the document order of the rule elements.
     */
    @XmlElement(name = "rule")
    private List<Rule> rules = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public String getPatch() {
        return patch;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getIgnore() {
        return ignore;
    }

    public List<Rule> getRules() {
        return rules;
    }
}
