/*
 * Nineteen public string fields hold one user profile. getNodes lists the same nineteen names,
 * which the XmlUtils parsers compare with element or attribute names before passing the values to
 * setParamater.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlUserInfo extends BaseEntity implements Serializable {
    /**
     * Serialized copies written under a different value fail to deserialize.
     */
    private static final long serialVersionUID = 2212588762725501009L;
    
    public String SysID;
    public String UserName;
    public String RealName;
    public String UserRank;
    public String Birthday;
    public String Sex;
    public String Signature;
    public String CityID;
    public String WorkUnit;
    public String HeadImgUrl;
    public String TheLabel;
    public String Shoper;
    public String ShopPhone;
    public String ShopAddress;
    public String IfSendWealth;
    public String IfYaoqing;
    public String MyIntegral;
    public String MyReadNum;
    public String MyCollect;
    
    @Override
    public String[] getNodes() {
        // Matching is exact, so an XML name spelled differently, such as "SysId", never reaches
        // setParamater, and a field left out of this array is never set.
        return new String[]{"SysID","UserName","RealName","UserRank","Birthday","Sex","Signature","CityID","WorkUnit"
                ,"HeadImgUrl","TheLabel","Shoper","ShopPhone","ShopAddress","IfSendWealth"
                ,"IfYaoqing","MyIntegral","MyReadNum","MyCollect"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
