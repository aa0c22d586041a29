/*
 * Holds an AppID, an API key and a secret key as strings; getNodes names these three fields
 * exactly, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlBdInfo extends BaseEntity implements Serializable { 
	private static final long serialVersionUID = 2212588762725501012L;
	 
	public String AppID;
	public String APIKey;
	public String SecretKey;

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {"AppID", "APIKey", "SecretKey" };
	}
}
