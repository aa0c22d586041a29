/*
 * Feeds small XML strings through XmlUtils into model objects. streamText2Model fills one object's
 * fields from child elements whose names match the fields. streamText2ModelList makes one object
 * for each element and fills it from that element's attributes. Unknown elements and attributes
 * are skipped, fields with no matching element stay null, entities are decoded, and indentation
 * whitespace does not end up in the values.
 */
package com.zaldevel.xmlparser;

import static org.junit.Assert.*;

import com.zaldevel.putong.AppHarness;

import data.entity.XmlCourse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {
    static { AppHarness.server(); }

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void oneRecordFromElements() throws Exception {
        XmlGetAppver ver = new XmlGetAppver();
        XmlUtils.streamText2Model(xml("<r><AppID>900003</AppID><VerName>6.6</VerName><Other>x</Other><Remark>发现新版本&amp;更新</Remark></r>"), ver);
        assertEquals("6.6", ver.VerName);
        assertEquals("发现新版本&更新", ver.Remark);
        // Fields that have no matching element are left null.
        assertNull(ver.UpdateType);
        // The same object is filled a second time, and the new values replace the first ones.
        XmlUtils.streamText2Model(xml("<r>\n  <VerName>6.7</VerName>\n  <Remark>修复</Remark>\n</r>"), ver); // indented
        assertEquals("6.7", ver.VerName);
        assertEquals("修复", ver.Remark);

        XmlGetReturn stopped = new XmlGetReturn();
        XmlUtils.streamText2Model(xml("<r><IsLog>false</IsLog><Return>true</Return></r>"), stopped);
        // An IsLog of false placed before Return leaves Return null, even though the Return
        // element is present.
        assertNull(stopped.Return);
    }

    @Test
    public void listFromAttributes() throws Exception {
        List<XmlCourse> list = XmlUtils.streamText2ModelList(
                xml("<list><c SysID=\"1\" Title=\"词语练习\"/><c SysID=\"2\" Title=\"短文朗读\" Remark=\"每日一读\"/></list>"), new XmlCourse());
        assertEquals(2, list.size());
        assertEquals("词语练习", list.get(0).Title);
        // An attribute that is absent leaves its field null for that element only; the second
        // element still gets its Remark.
        assertNull(list.get(0).Remark);
        assertEquals("2", list.get(1).SysID);
        assertEquals("每日一读", list.get(1).Remark);
        // An empty list element gives an empty list, not null.
        assertTrue(XmlUtils.streamText2ModelList(xml("<list></list>"), new XmlCourse()).isEmpty());
    }
}
