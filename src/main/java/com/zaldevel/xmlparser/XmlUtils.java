/*
 * Fills BaseEntity subclasses from XML read by an XmlPull parser in UTF-8, using each entity's
 * getNodes names as the keys passed to setParamater. streamText2Model treats the whole document as
 * one record and takes the text of any element whose name is listed. streamText2ModelList builds
 * one record per element whose attributes include any listed name. Both print the stack trace of a
 * malformed-document error and keep what was built so far.
 */
package com.zaldevel.xmlparser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtils
{
    private static String encode = "utf-8";
    
    /**
     * Fills the given entity in place and returns nothing. Elements match by exact name at any
     * depth, so if <Title> appears twice, setParamater is called again with the second text.
     */
    public static <T extends BaseEntity> void streamText2Model(InputStream inputStream ,T t)throws Exception{
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, encode);
            int eventType = parser.getEventType();
            // Reset on end tags, so text between elements, such as indentation, belongs to no
            // field.
            String tempName = null;
            String[] temp = t.getNodes();
            // Cleared only when an IsLog element's text is exactly "false", case included. Fields
            // set before that point remain, and later elements are not read.
            boolean flg = true;
            while (eventType != XmlPullParser.END_DOCUMENT && flg) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tempName = parser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        tempName = null;
                        break;
                    case XmlPullParser.TEXT:
                        // IsLog 为 false 时停止解析
                        if("IsLog".equals(tempName) && parser.getText().equals("false"))
                            flg = false;
                        else{
                            for(int i = 0 ; i < temp.length ; i++){
                                // A name listed twice in getNodes causes one setParamater call per
                                // copy.
                                if(temp[i].equals(tempName))
                                    t.setParamater(tempName, parser.getText());
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 根据传过来的模型对象，生成相应属性的集合
     * 
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public  static <T extends BaseEntity> List<T> streamText2ModelList(InputStream inputStream, T t)
            throws Exception
    {
        // Stays null if setInput or getEventType throws XmlPullParserException, so callers can
        // receive null rather than an empty list.
        List<T> xmlLst = null;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // 将xml数据填充到模型对象中.
            parser.setInput(inputStream, encode);
            int eventType = parser.getEventType();
            xmlLst = new ArrayList<T>(4);
            String[] temp = t.getNodes();
            // Set for each start tag once any node name is found among its attributes.
            boolean flage = false;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if (nodeName != null)
                        {
                            if (!nodeName.equals(""))
                            {
                                flage = false;
                                for (int i = 0; i < temp.length; i++)
                                {
                                    // Only attributes in no namespace are read, and element text
                                    // is never examined. For example,
                                    // <item><Title>a</Title></item> yields no record.
                                    String str = parser.getAttributeValue(null,temp[i]);
                                    
                                    flage |= (str != null);
                                    // setParamater is called for every node name, with null for
                                    // each attribute that is absent.
                                    t.setParamater(temp[i], str);
                                }
                                if (flage)
                                    xmlLst.add(t);
                                // A new instance follows every start tag, matched or not, so the
                                // caller's object is kept only if the root element carries a
                                // listed attribute. With XmlKeyList, <list><k KeyCode="1"/></list>
                                // discards the object used for <list> and returns one record from
                                // <k>. getConstructor needs a public no-argument constructor, and
                                // its reflective exceptions reach the caller.
                                t = (T)(t.getClass().getConstructor().newInstance());
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        // Once the list exists, a parse error returns the records gathered before it.
        return xmlLst;

    }
}
