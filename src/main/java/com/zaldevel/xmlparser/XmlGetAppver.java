/*
 * Eight public string fields describe one app version entry. getNodes lists the same eight names,
 * and the XmlUtils parsers hand each matching element text or attribute value to setParamater.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlGetAppver extends BaseEntity implements Serializable {
    
    /**
     * Serialized copies written with a different value fail to deserialize, so this changes only
     * when the stored form should break.
     */
    private static final long serialVersionUID = 2112588762725501989L;
    
    public String AppID;
    public String AppName;
    public String DownUrl;
    public String VerName;
    public String UpdateType;
    public String DownType;
    public String PackageName;
    public String Remark;
    
    @Override
    public String[] getNodes() {
        return new String[]{"AppID","AppName","DownUrl","VerName","UpdateType","DownType","PackageName","Remark"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
