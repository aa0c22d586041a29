/*
 * A code and a display name make up one key entry. getNodes lists both for XmlUtils, which builds
 * one entry per element carrying either attribute.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlKeyList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501023L;
    
    public String KeyCode;
    public String KeyName;
    
    @Override
    public String[] getNodes() {
        return new String[]{"KeyCode","KeyName"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
