/*
 * Tests TakeAwaySendTimeUtil.buildSendTimeList, which turns a shop's hours into delivery slots 20
 * minutes apart, with closing time added as the last slot. Each slot has a time, minutes from the
 * start of the day, next-day flags, a date and a fee. Every shop here has nextday_flag 1, so slots
 * start on tomorrow's date, and a default fee of 8 that fee bands can replace. The last test
 * checks StringUtils.buildHighlightedCount.
 */
package com.ralnevio.xinyijintian.utils;

import static com.ralnevio.xinyijintian.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ralnevio.xinyijintian.data.takeaway.SendTimeAndMoneyEntity;
import com.ralnevio.xinyijintian.data.takeaway.TakeAwayOutShopBean;
import com.ralnevio.xinyijintian.data.takeaway.TakeAwaySendTimeEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeAwaySendTimeUtilTest {

    private static TakeAwayOutShopBean shop(String from, String to) {
        TakeAwayOutShopBean shop = new TakeAwayOutShopBean();
        shop.nextday_flag = 1;
        shop.from_time = from;
        shop.to_time = to;
        shop.shipping_fee = 8;
        return shop;
    }

    private static String times(List<TakeAwaySendTimeEntity> slots) {
        StringBuilder times = new StringBuilder();
        for (TakeAwaySendTimeEntity slot : slots) {
            times.append(slot.time).append(' ');
        }
        return times.toString().trim();
    }

    @Test
    public void slotsEveryTwentyMinutesUpToClosing() {
        // From 10:00 the steps give 10:00, 10:20 and 10:40. The next step, 11:00, would pass
        // 10:50, so closing time becomes the last slot, with mintime 10*60+50=650. Of these slots
        // only the first is flagged isNextDayOne.
        List<TakeAwaySendTimeEntity> slots = TakeAwaySendTimeUtil.buildSendTimeList(shop("10:00", "10:50"));
        assertEquals("10:00 10:20 10:40 10:50", times(slots));
        assertEquals(650, slots.get(3).mintime);
        assertTrue(slots.get(0).isNextDayOne);
        assertFalse(slots.get(1).isNextDayOne);
        assertEquals(DateUtils.getTomorrowDate(), slots.get(3).date);
        assertEquals(8, slots.get(2).fee, 0);
    }

    @Test
    public void closingPastMidnightWrapsHoursAndDates() {
        // The third step reaches midnight, written 00:00 and flagged isNextDay. isNextDayOne marks
        // the first slot of the new day, and later slots take the day after tomorrow's date. So
        // 00:20 has mintime 24*60+20=1460.
        List<TakeAwaySendTimeEntity> slots = TakeAwaySendTimeUtil.buildSendTimeList(shop("23:20", "00:20"));
        assertEquals("23:20 23:40 00:00 00:20", times(slots));
        assertFalse(slots.get(1).isNextDay);
        assertEquals(DateUtils.getTomorrowDate(), slots.get(1).date);
        assertTrue(slots.get(2).isNextDay);
        assertTrue(slots.get(2).isNextDayOne);
        assertFalse(slots.get(3).isNextDayOne);
        assertEquals(DateUtils.getDayAfterTomorrowDate(), slots.get(3).date);
        assertEquals(1460, slots.get(3).mintime);
    }

    @Test
    public void restWindowIsDropped() {
        // Slots from rest_from up to rest_to are dropped, so 14:00 through 15:40 go and 16:00
        // stays. In the second shop the rest starts before opening, so 13:20 and 13:40 go and
        // slots resume at 14:00.
        TakeAwayOutShopBean shop = shop("13:20", "16:20");
        shop.rest_from = "14:00";
        shop.rest_to = "16:00";
        assertEquals("13:20 13:40 16:00 16:20", times(TakeAwaySendTimeUtil.buildSendTimeList(shop)));
        shop = shop("13:20", "14:20");
        shop.rest_from = "13:00";
        shop.rest_to = "14:00";
        assertEquals("14:00 14:20", times(TakeAwaySendTimeUtil.buildSendTimeList(shop)));
    }

    @Test
    public void feeBandsIncludingOnePastMidnight() {
        // Slots run from 21:40 to 01:00, eleven in all. The 22:00–00:40 band crosses midnight but
        // still covers 00:00 at index 7. Its end is exclusive, so 00:40 falls back to the default
        // 8, while 01:00 opens the next band and gets 3.
        TakeAwayOutShopBean shop = shop("21:40", "01:00");
        shop.send_fee = new ArrayList<SendTimeAndMoneyEntity>();
        shop.send_fee.add(band("22:00", "00:40", 5));
        shop.send_fee.add(band("01:00", "06:00", 3));
        List<TakeAwaySendTimeEntity> slots = TakeAwaySendTimeUtil.buildSendTimeList(shop);
        assertEquals(8, slots.get(0).fee, 0);
        assertEquals(5, slots.get(1).fee, 0);
        assertEquals(5, slots.get(7).fee, 0);
        assertEquals("00:40", slots.get(9).time);
        assertEquals(8, slots.get(9).fee, 0);
        assertEquals(3, slots.get(10).fee, 0);
    }

    private static SendTimeAndMoneyEntity band(String from, String to, double fee) {
        SendTimeAndMoneyEntity band = new SendTimeAndMoneyEntity();
        band.from = from;
        band.to = to;
        band.fee = fee;
        return band;
    }

    @Test
    public void malformedTimesGiveNull() {
        // A null shop, a time without a colon or an empty time gives null, not an empty list.
        assertNull(TakeAwaySendTimeUtil.buildSendTimeList(null));
        assertNull(TakeAwaySendTimeUtil.buildSendTimeList(shop("1000", "11:00")));
        assertNull(TakeAwaySendTimeUtil.buildSendTimeList(shop("", "11:00")));
    }

    @Test
    public void highlightedCountIsRed() {
        // The integral_gain text for 15 gets exactly one red span, and it covers only the digits
        // "15".
        SpannableStringBuilder text = StringUtils.buildHighlightedCount(app(), 15);
        assertEquals(app().getString(com.ralnevio.xinyijintian.R.string.integral_gain, 15), text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals("15", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }
}
