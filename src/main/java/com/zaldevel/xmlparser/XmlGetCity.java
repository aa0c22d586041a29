/*
 * Ten public string fields hold one area record, with every value, coordinates and sort numbers
 * included, kept as a string. getNodes returns the same ten names for exact matching by the
 * XmlUtils parsers.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlGetCity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2112588762725501990L;
    
    public String Id;
    public String Areaname;
    public String Parentid;
    public String Shortname;
    public String Lng;
    public String Lat;
    public String Level;
    public String Sort;
    public String First;
    public String Pym;
    
    @Override
    public String[] getNodes() {
        // A field whose name is missing here is never offered to setParamater, even if the XML
        // carries it.
        return new String[]{"Id","Areaname","Parentid","Shortname","Lng","Lat","Level","Sort","First","Pym"};
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
}
