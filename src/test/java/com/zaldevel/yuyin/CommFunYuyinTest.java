package com.zaldevel.yuyin;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommFunYuyinTest {

    @Test
    public void readsOnlyTheFinalTextAndOnlyASuccessfulFinish() {
        // Partial results give ""; only a final_result returns best_result, and malformed JSON
        // gives "" rather than throwing.
        assertEquals("", CommFunYuyin.parseAsrPartialJsonData("{\"result_type\":\"partial_result\",\"best_result\":\"朋\"}"));
        assertEquals("朋友", CommFunYuyin.parseAsrPartialJsonData("{\"result_type\":\"final_result\",\"best_result\":\"朋友\"}"));
        assertEquals("", CommFunYuyin.parseAsrPartialJsonData("{"));
        // Only error 0 counts as a successful finish; null input gives false.
        assertTrue(CommFunYuyin.parseAsrFinishJsonData("{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}"));
        assertFalse(CommFunYuyin.parseAsrFinishJsonData("{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match.\"}"));
        assertFalse(CommFunYuyin.parseAsrFinishJsonData(null));
    }

    /**
     * Worked at length 6: cut after 。 gives "春天来了。"; "花开了，草绿了，…" has no 。 and its ？ lies past 6,
     * so it is cut after the last ， in reach.
     */
    @Test
    public void splitsTheTextAtLinesThenMarksThenLength() {
        // ASCII marks become full-width, spaces go, blank lines collapse; a long line is cut after 。, then ？,
        // then at the last ， within the length, else at the length
        assertArrayEquals(new String[]{"春天来了。", "花开了，", "草绿了，", "鸟儿在歌唱？", "好"},
                CommFunYuyin.parseContextData("春天来了. 花开了,草绿了，鸟儿在歌唱?\r\n\r\n\r\n好", 6));
        // With no mark at all, eight characters are cut at six.
        assertArrayEquals(new String[]{"一二三四五六", "七八"}, CommFunYuyin.parseContextData("一二三四五六七八", 6));
    }
}
