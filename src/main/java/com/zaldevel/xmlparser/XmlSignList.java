/*
 * Four public string fields hold one day's sign-in entry. getNodes returns the same four names,
 * matched exactly by XmlUtils against element or attribute names.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlSignList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501025L;
    
    public String Day;
    public String IfSign;
    public String Title;
    public String FontColor;
    
    @Override
    public String[] getNodes() {
        return new String[]{"Day","IfSign","Title","FontColor"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
