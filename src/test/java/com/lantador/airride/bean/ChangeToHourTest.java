/*
 * Checks ChangeToHour's two seconds formats: change gives "h m s" text, and changeTomin gives
 * hours then two-digit minutes and seconds, so 125 s becomes 0:02:05.
 */
package com.lantador.airride.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChangeToHourTest {

    @Test
    public void wholeHoursAndMinutesCarryOver() {
        assertEquals("1 h 0 m 0 s", ChangeToHour.change(3600));
        assertEquals("1 h 1 m 0 s", ChangeToHour.change(3660));
        assertEquals("1:00:00", ChangeToHour.changeTomin(3600));
        assertEquals("1:01:00", ChangeToHour.changeTomin(3660));
        assertEquals("0:02:05", ChangeToHour.changeTomin(125));
    }
}
