/*
 * Two public string fields hold one comment record. getNodes lists both names, which the XmlUtils
 * parsers compare exactly with element or attribute names.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlCommentRobot extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501029L;
    
    public String SysID;
    public String MContext;
    
    @Override
    public String[] getNodes() {
        return new String[]{"SysID","MContext"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
