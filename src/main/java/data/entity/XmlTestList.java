/*
 * Holds one Testlist row as strings, including the integer TestID and TestType columns, for
 * TestlistDBUtil; getNodes lists the six field names, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlTestList extends BaseEntity implements Serializable { 
	private static final long serialVersionUID = 2212588762725501005L;
	 
	public String SysID;
	public String TestID;
	public String Title;
	public String Context;
	public String ToUrl;
	public String TestType;

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {"SysID", "TestID", "Title", "Context", "ToUrl", "TestType" };
	}
}
