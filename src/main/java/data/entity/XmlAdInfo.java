/*
 * Holds one advertising record as strings, including contact, account and link fields. getNodes
 * returns node names that match the public field names one for one and in declaration order.
 * getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlAdInfo extends BaseEntity implements Serializable { 
	private static final long serialVersionUID = 2212588762725501008L;
	 
	public String AdID;
	public String AdName;
	public String AdType;
	public String AdShowType;
	public String AdShowTitle;
	public String AdShowImage;
	public String AdShowURL;
	public String AdContact;
	public String AdMobileT;
	public String AdMobile;
	public String AdGzhIDT;
	public String AdGzhID;
	public String AdWeixinT;
	public String AdWeixin;
	public String AdSAppTitle;
	public String AdSAppText;
	public String AdSAppId;
	public String AdSAppUrl;
	public String AppVer;

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		// This list mirrors the field names, so a new field needs its name added here in the same
		// spelling.
		return new String[] {"AdID", "AdName", "AdType", "AdShowType", "AdShowTitle", "AdShowImage", "AdShowURL", "AdContact" ,"AdMobileT", "AdMobile", "AdGzhIDT", "AdGzhID", "AdWeixinT", "AdWeixin", "AdSAppTitle", "AdSAppText",
				 	"AdSAppId", "AdSAppUrl", "AppVer" };
	}
}
