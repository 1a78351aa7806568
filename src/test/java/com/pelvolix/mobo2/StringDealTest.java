package com.pelvolix.mobo2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splitting rules every backend reply relies on (PROTOCOL §1.4). */
@RunWith(RobolectricTestRunner.class)
public class StringDealTest {
    private final StringDeal deal = new StringDeal();

    @Test
    public void splitsRecordsAndFields() {
        assertArrayEquals(new String[]{"a", "b", "c"}, deal.stringSeparation("a@b@c"));
        assertArrayEquals(new String[]{"", "a"}, deal.stringSeparation("@a"));
        assertArrayEquals(new String[]{"a", null}, deal.stringSeparation("a@"));
        assertArrayEquals(new String[]{null}, deal.stringSeparation(""));
        assertArrayEquals(new String[]{"x", "", "y"}, deal.minorstringSeparation("x,,y"));
    }

    @Test
    public void splitsOnThreeCharSeparator() {
        assertArrayEquals(new String[]{"ab", "cd"}, deal.stringSeparation("ab<1<cd", "<1<"));
        assertArrayEquals(new String[]{null}, deal.stringSeparation("ab", "<1<"));
    }
}
