/*
 * Four public string fields describe one ad image. getNodes returns the same four names, which
 * XmlUtils matches exactly against element or attribute names before passing the read values to
 * setParamater.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlAdImage extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501026L;
    
    public String SysID;
    public String Title;
    public String ImgUrl;
    public String ToUrl;
    
    @Override
    public String[] getNodes() {
        return new String[]{"SysID","Title","ImgUrl","ToUrl"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
