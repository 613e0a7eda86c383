/*
 * Adapts a per-screen content-type function to an index-based one by looking up the screen at each
 * index.
 */
package com.example.riderone.ui

internal class DrawerItemContentType(
                    private val contentType: (RiderOneScreen) -> Any?,
                    private val items: List<RiderOneScreen>
                ) : (Int) -> Any? { override fun invoke(index: Int) = contentType(items[index]) }
