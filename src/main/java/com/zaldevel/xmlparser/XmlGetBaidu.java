/*
 * Five public strings hold one location result filled by XmlBaiduUtils. That parser reads getNodes
 * by index, so reordering the array changes which field receives each element's text.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlGetBaidu extends BaseEntity implements Serializable{
    private static final long serialVersionUID = 2112588762725501996L;
    public String city;
    public String name;
    public String lat;
    public String lng;
    public String district;
    
    @Override
    public String[] getNodes() {
        return new String[]{"city","name","lat","lng","district"};
    }

    @Override
    public String getXML() {
        return null;
    }
}
