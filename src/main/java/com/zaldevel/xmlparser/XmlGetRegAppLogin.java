/*
 * Thirteen public string fields hold one user record. getNodes lists the same thirteen names,
 * which XmlUtils matches exactly and case-sensitively against element or attribute names and
 * passes to setParamater with the read values.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlGetRegAppLogin extends BaseEntity implements Serializable{
    private static final long serialVersionUID = 2112588762725501343L;
    public String SysID;
    public String UserName;
    public String RealName;
    public String Birthday;
    public String Sex;
    public String UserRank;
    public String HeadImgUrl;
    public String TheLabel;
    public String CityID;
    public String IMState;
    public String IMPassword;
    public String AppVer;
    public String IfSendWealth;
    
    @Override
    public String[] getNodes() {
        // Order does not matter to XmlUtils, which scans the whole array for each element.
        return new String[]{"SysID","UserName","RealName","Birthday","Sex","UserRank","HeadImgUrl","TheLabel","CityID","IMState","IMPassword","AppVer","IfSendWealth"};
    }
    @Override
    public String getXML() {
        return null;
    }
}
