package es.jaldetra.bongoseriea;

import es.jaldetra.bongoseriea.bean.RuntimeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the dashboard and settings rest on: the state word's bits and the trip distance. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeDataTest {
    private final RuntimeData data = RuntimeData.getInstance();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void unreadStateGivesTheDefaultsNotItsBits() {
        // 0x7fff has every bit set, yet it means "not read yet"
        data.saveState((short) 0x7fff);
        assertTrue(data.isLightOn());
        assertTrue(data.isKmUnit());
        assertEquals(1, data.getMotorGear());
        assertFalse(data.isZeroStart());
        assertFalse(data.isCruise());
        assertEquals(1, data.getBrakeMode());
        assertFalse(data.isLocked());
    }

    @Test
    public void stateBitsDecode() {
        // bit 0 mph, 1 cruise, 2 one-key start, 3-4 gear 3, 5 light, 6 locked, 8-9 brake mode 2
        data.saveState((short) 0x027f);
        assertFalse(data.isKmUnit());
        assertTrue(data.isCruise());
        assertFalse(data.isZeroStart());
        assertEquals(3, data.getMotorGear());
        assertTrue(data.isLightOn());
        assertTrue(data.isLocked());
        assertEquals(2, data.getBrakeMode());

        // all clear: km, no cruise, zero start, gear 0 forced to 1, light off, unlocked, brake 0
        data.saveState((short) 0);
        assertTrue(data.isKmUnit());
        assertFalse(data.isCruise());
        assertTrue(data.isZeroStart());
        assertEquals(1, data.getMotorGear());
        assertFalse(data.isLightOn());
        assertFalse(data.isLocked());
        assertEquals(0, data.getBrakeMode());

        // single bits do not leak into their neighbours (gear 2 alone, brake mode 3 alone)
        data.saveState((short) 0x0010);
        assertEquals(2, data.getMotorGear());
        assertFalse(data.isLightOn());
        data.saveState((short) 0x0300);
        assertEquals(3, data.getBrakeMode());
        assertEquals(1, data.getMotorGear());
        assertFalse(data.isLocked());
    }

    @Test
    public void tripDistanceCountsFromTheFirstReading() {
        data.saveDistance(1200);
        assertEquals(1200, data.getDistance());
        assertEquals(0, data.getCurrentDistance());
        data.saveDistance(1235);
        assertEquals(35, data.getCurrentDistance());
        // the baseline stays; a lower reading gives 0, never a negative trip
        data.saveDistance(1100);
        assertEquals(0, data.getCurrentDistance());
        data.saveDistance(1300);
        assertEquals(100, data.getCurrentDistance());
    }
}
