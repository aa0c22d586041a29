/*
 * Five public string fields describe one payment order, with the amount kept as a string. getNodes
 * gives the same five names to the XmlUtils parsers for exact, case-sensitive matching.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlPayInfo extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501060L;
    
    public String payName;
    public String payRemark;
    public String payRMB;
    public String orderID;
    public String orderNo;
    
    @Override
    public String[] getNodes() {
        return new String[]{"payName","payRemark","payRMB","orderID","orderNo"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
