/*
 * Turns a per-screen key function into an index-based one by looking up the screen in items.
 */
package com.example.riderone.ui

internal class DrawerItemKey(
                private val key: (RiderOneScreen) -> Any,
                private val items: List<RiderOneScreen>
            ) : (Int) -> Any { override fun invoke(index: Int) = key(items[index]) }
