/*
 * Holds one course entry of id, title, image name and remark; getNodes returns those four field
 * names in declaration order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlCourse extends BaseEntity implements Serializable { 
	private static final long serialVersionUID = 2212588762725501009L;
	 
	public String SysID;
	public String Title;
	public String ImgName;
	public String Remark;

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {"SysID", "Title", "ImgName", "Remark" };
	}
}
