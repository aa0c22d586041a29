/*
 * Three public string fields hold one push message. getNodes offers the same three names to the
 * XmlUtils parsers, which match them case-sensitively against element or attribute names.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlAppPush extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2112588762725501998L;
    
    public String Title;
    public String MContext;
    public String URL;
    
    @Override
    public String[] getNodes() {
        return new String[]{"Title","MContext","URL"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
