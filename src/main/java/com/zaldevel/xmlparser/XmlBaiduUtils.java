/*
 * Turns a pull-parsed UTF-8 XML stream into a list of XmlGetBaidu entries. A START_TAG records the
 * element name and sets IsNext when that name contains one of the entity's node names. The next
 * TEXT event goes to the field whose node name equals the element name exactly. An END_TAG clears
 * both the flag and the name. Each time the end tag after a <name> start tag arrives, the object
 * built so far is kept if its lat is not empty, and a fresh object takes its place.
 */
package com.zaldevel.xmlparser;

import com.zaldevel.commutils.CommFunClass;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlBaiduUtils {
	private static String encode = "utf-8";
	
	public static List<XmlGetBaidu> streamText2BaiduList(InputStream inputStream) throws Exception{
		List<XmlGetBaidu> xmlLst = new ArrayList<XmlGetBaidu>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// 将xml数据填充到模型对象中.
			XmlGetBaidu t = new XmlGetBaidu();
			// The TEXT branch picks fields by index (0 city, 1 name, 2 lat, 3 lng, 4 district), so
			// XmlGetBaidu.getNodes must keep this order.
			String[] temp = t.getNodes();
			parser.setInput(inputStream, encode);
			int eventType = parser.getEventType();
			boolean IsNext = false;
            String tempName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tempName = parser.getName();
                        if(tempName != null){
                            if(!tempName.equals("")){
                                for(int i = 0 ; i < temp.length ; i++){
                                    // This substring test only sets IsNext. A tag such as
                                    // "cityCode" contains "city" and sets it, but the exact
                                    // comparisons in the TEXT branch then match no field, so
                                    // nothing is stored.
                                    if(tempName.indexOf(temp[i]) > -1 ){
                                        IsNext = true;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                         if(IsNext){
                             if(tempName.equals(temp[0])){//城市
                                 t.city = parser.getText();
                             }else if(tempName.equals(temp[1])){
                                 t.name = parser.getText();
                             }else if(tempName.equals(temp[2])){
                                 t.lat = parser.getText();
                             }else if(tempName.equals(temp[3])){
                                 t.lng = parser.getText();
                             }else if(tempName.equals(temp[4])){
                                 t.district = parser.getText();
                             }
                         }
                        break;
                    case XmlPullParser.END_TAG:
                        // "name" 标签结束时收尾当前条目
                        if (tempName.equals(temp[1])) {
                            // Fields read before the name end tag belong to this entry and later
                            // ones go to the next. An entry whose lat arrives only after its name
                            // is therefore dropped, and the last object, with no name end tag
                            // after it, is never added.
                            if(!CommFunClass.IsEmpty(t.lat))
                                xmlLst.add(t);
                            t = new XmlGetBaidu();
                        }
                        IsNext = false;
                        // Clearing the name keeps whitespace text between elements from matching a
                        // field. It also stops a later enclosing end tag from closing an entry a
                        // second time.
                        tempName = "";
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
		
		return xmlLst;
	}
}
