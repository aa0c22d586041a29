/*
 * Five public string fields hold one set of payment parameters. getNodes returns the same five
 * upper-case names, so the XmlUtils parsers match only elements or attributes spelled in upper
 * case.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlZfbPay extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501059L;
    
    public String PARTNER;
    public String SELLER;
    public String RSA_PRIVATE;
    public String SIGN;
    public String ORDERINFO;
    
    @Override
    public String[] getNodes() {
        return new String[]{"PARTNER","SELLER","RSA_PRIVATE","SIGN","ORDERINFO"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
