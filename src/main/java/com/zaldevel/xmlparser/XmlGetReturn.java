/*
 * Holds a single string read from an element or attribute named Return, the only name getNodes
 * offers to the XmlUtils parsers.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlGetReturn extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2112588762725501222L;
    public String Return;
    
    @Override
    public String[] getNodes() {
        return new String[]{"Return"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
