/*
 * Turns packing text and optional explicit counts into a units-per-box figure and a base unit
 * word, then formats a quantity as boxes plus leftover units. formatHierarchy resolves the box
 * size through unitsPerBox, the unit through baseUnit unless the caller supplies one, and plural
 * forms through pluralUnit.
 */
package com.example.riderone

object PackingUnits {
    /** e.g. "10x10" -> 10 strips per box. */
    fun unitsPerBoxFromPacking(packing: String?): Int {
        val p = (packing ?: "").uppercase()
            .replace('×', 'X')
            .replace('✕', 'X')
            .replace('*', 'X')
        // The first number of an NxM pattern is the count; a value below 2 returns 0 at once
        // without trying the tablet pattern, so "1x10" gives 0.
        val m = Regex("""(\d+)\s*X\s*(\d+)""").find(p)
        if (m != null) {
            val b = m.groupValues[1].toIntOrNull() ?: 0
            return if (b >= 2) b else 0
        }
        val strip = Regex("""(\d+)\s*(TABS?|TABLETS?|CAPS?|CAPSULES?|SOFTGELS?|PILLS?|STRIPS?)\b""").find(p)
        if (strip != null) {
            val n = strip.groupValues[1].toIntOrNull() ?: 0
            // Counts like "15 TABS" are accepted only in 2..30; anything else falls through to 0,
            // which formatHierarchy reads as no box level.
            if (n in 2..30) return n
        }
        return 0
    }

    /**
     * An explicit unitsPerBox wins, then stripsPerBox, each only when at least 2.
     */
    fun unitsPerBox(packing: String?, stripsPerBox: Int = 0, unitsPerBox: Int = 0): Int {
        if (unitsPerBox >= 2) return unitsPerBox
        if (stripsPerBox >= 2) return stripsPerBox
        return unitsPerBoxFromPacking(packing)
    }
  
    fun baseUnit(category: String?, packing: String?): String {
        val s = (category ?: "").lowercase() + " " + (packing ?: "").lowercase()
        return when {
            // The first match wins, and plain substrings match, e.g. "injection" hits "inj". A
            // soft-gel capsule is not a gel.
            Regex("syrup|suspension|bottle|liquid|drop").find(s) != null -> "Bottle"
            Regex("inj|vial|ampoule|ampule").find(s) != null -> "Vial"
            Regex("oint|cream|(?<!soft[ -]?)gel|tube").find(s) != null -> "Tube"
            Regex("sachet").find(s) != null -> "Sachet"
            else -> "Strip"
        }
    }

    fun formatHierarchy(
        baseCount: Int,
        packing: String? = null,
        category: String? = null,
        stripsPerBox: Int = 0,
        unitsPerBox: Int = 0,
        baseUnit: String? = null,
    ): QtyHierarchy {
        val qty = baseCount.coerceAtLeast(0)
        val per = this.unitsPerBox(packing, stripsPerBox, unitsPerBox)

        // A blank or "box" unit is ignored because boxes are the upper level, so the unit is
        // derived instead.
        val unit = baseUnit?.takeIf { it.isNotBlank() && !it.equals("box", true) }
            ?: this.baseUnit(category, packing)

        fun unitWord(n: Int): String = pluralUnit(unit, n)
        val all = "$qty ${unitWord(qty)}"
        if (per < 2) {
            // no box hierarchy → only units.
            return QtyHierarchy(all)
        }
        // box hierarchy exists → "X box(es) + Y unit(s)" on top, exact unit total below.
        val boxes = qty / per
        // With per = 10: 23 gives "2 boxes + 3 strips" with hint "23 strips", 20 gives "2 boxes"
        // with hint "2 boxes = 20 strips", and 5 gives no boxes, so only "5 strips".
        val rem = qty % per
        val boxWord = if (boxes == 1) "box" else "boxes"
        // List line (main) = clean "2 boxes + 3 strips"; exact unit total = hint.
        return when {
            qty == 0 -> QtyHierarchy("0 boxes", "0 ${unitWord(0)}")
            boxes > 0 -> if (rem > 0)
                QtyHierarchy("$boxes $boxWord + $rem ${unitWord(rem)}", "$qty ${unitWord(qty)}")
            else
                QtyHierarchy("$boxes $boxWord", "$boxes $boxWord = $all")
            else -> QtyHierarchy(all)
        }
    }

    /**
     * The unit is lowercased, with null or blank read as strip; a singular drops one trailing s
     * and a plural adds s unless present, so "Vial" gives "vial" for 1 and "vials" for 0 or 3.
     */
    private fun pluralUnit(unit: String?, n: Int): String {
        val u = (unit ?: "Strip").trim().lowercase().ifBlank { "strip" }
        val base = when (u) {
            "box", "boxes" -> "box"
            else -> u
        }
        return when {
            base == "box" -> if (n == 1) "box" else "boxes"
            n == 1 -> base.removeSuffix("s")
            base.endsWith("s") -> base
            else -> "${base}s"
        }
    }
}
