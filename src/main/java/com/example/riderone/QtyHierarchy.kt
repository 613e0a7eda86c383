package com.example.riderone

/** Top line on a list; optional [hint] with the exact detail (e.g. "20 strips"). */
data class QtyHierarchy(val main: String, val hint: String = "") {
    /**
     * The hint is shown in brackets only when it is non-blank and differs from main.
     */
    fun line(): String = if (hint.isNotBlank() && hint != main) "$main ($hint)" else main
}
