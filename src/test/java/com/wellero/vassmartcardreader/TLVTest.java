package com.wellero.vassmartcardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wellero.vassmartcardreader.exception.Error;
import com.wellero.vassmartcardreader.exception.VasException;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class TLVTest {

    @Test
    public void parsesTagsLengthsValuesAndChildren() {
        // 70 { 5F20 "ABC", 82 01 }
        TLV tlv = TLV.Companion.parse("70095f2003414243820101");

        assertEquals("70", tlv.getTag());
        assertEquals(9, tlv.getLength());
        List<TLV> children = tlv.getChildTLV();
        assertEquals(2, children.size());
        assertEquals(new TLV("5F20", 3, "414243"), children.get(0));
        assertEquals(new TLV("82", 1, "01"), tlv.getChildByTag("82"));
    }

    @Test
    public void anEmptyLastElementParses() {
        // 70 { 82 with no value }
        assertEquals(Collections.singletonList(new TLV("82", 0, "")), TLV.Companion.parse("70028200").getChildTLV());
    }

    @Test
    public void longLengthForms() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < 0x0102; i++) {
            value.append("AB");
        }
        TLV oneByte = TLV.Companion.parse("C18180" + value.substring(0, 0x80 * 2));
        TLV twoBytes = TLV.Companion.parse("C1820102" + value);

        assertEquals(0x80, oneByte.getLength());
        assertEquals(0x0102, twoBytes.getLength());
        assertEquals(value.toString(), twoBytes.getValue());
        assertEquals(4 + 2 * 0x0102 + 4, twoBytes.allLength());
    }

    @Test
    public void malformedInputGivesMalformedTLV() {
        for (String data : new String[]{"", "5F2005414243", "9F0281"}) {
            try {
                TLV.Companion.parse(data);
                fail("parsed " + data);
            } catch (VasException e) {
                assertEquals(Error.MalformedTLV.getCode(), e.getCode());
            }
        }
    }
}
