/*
 * Holds one Examine record, the same five columns that ExamineDBUtil reads and writes, all as
 * strings; getNodes lists the five field names in order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlExamine extends BaseEntity implements Serializable { 
	private static final long serialVersionUID = 2112588762725502018L;
	 
	public String SysID;
	public String ExamID;
	public String TestWord;
	public String TestPhrase;
	public String TestContext;

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {"SysID", "ExamID", "TestWord", "TestPhrase", "TestContext" };
	}
}
