/*
 * Holds one pinyin entry; StudyPhraseAdapter shows its Pinyin and Context fields in each row.
 * getNodes names all six fields in declaration order, and getXML returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlPinyinList extends BaseEntity implements Serializable { 
	private static final long serialVersionUID = 2212588762725501001L;

	public String SysID;
	public String Pinyin;
	public String IsEqual;
	public String IsHanzi;
	public String Context;
	public String TContext;

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {"SysID", "Pinyin", "IsEqual", "IsHanzi", "Context", "TContext" };
	}
}
