package com.example.riderone

import org.junit.Assert.assertEquals
import org.junit.Test

class QuantityTest {
    private fun line(qty: Int, packing: String?, category: String? = null, strips: Int = 0, units: Int = 0, unit: String? = null) =
        PackingUnits.formatHierarchy(qty, packing, category, strips, units, unit).line()

    @Test
    fun boxesAndLooseUnitsWithTheExactTotal() {
        assertEquals("2 boxes + 3 strips (23 strips)", line(23, "10x10", "Tablet"))
        assertEquals("1 box + 1 strip (11 strips)", line(11, "10X10"))
        assertEquals("2 boxes (2 boxes = 20 strips)", line(20, "10*10"))
        assertEquals("0 boxes (0 strips)", line(0, "10×15"))
        // Less than a box, or a negative count, reads in units only.
        assertEquals("5 strips", line(5, "10x10"))
        assertEquals("0 boxes (0 strips)", line(-4, "10x10"))
    }

    @Test
    fun boxSizeComesFromUnitsPerBoxThenStripsPerBoxThenPacking() {
        assertEquals("1 box + 2 strips (8 strips)", line(8, "10x10", units = 6, strips = 4))
        assertEquals("2 boxes (2 boxes = 8 strips)", line(8, "10x10", strips = 4, units = 1))
        assertEquals("1 box + 5 strips (20 strips)", line(20, "15 TABS"))
        // "1x…" and counts outside 2..30 give no box level.
        assertEquals("7 bottles", line(7, "1x100ml", "Syrup"))
        assertEquals("40 strips", line(40, "100 TABLETS"))
        assertEquals("40 strips", line(40, null))
    }

    @Test
    fun unitWordFollowsCategoryOrTheGivenUnit() {
        assertEquals("3 vials", line(3, "1x1", "Injection"))
        assertEquals("1 tube", line(1, "1x30g", "Gel"))
        assertEquals("2 sachets", line(2, null, "Sachet"))
        // A given unit wins unless it is "box"; a plural unit loses its s for one.
        assertEquals("1 bottle", line(1, null, "Tablet", unit = "Bottles"))
        assertEquals("4 strips", line(4, null, "Tablet", unit = "Box"))
    }
}
