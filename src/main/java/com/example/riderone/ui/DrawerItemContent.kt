/*
 * Renders the drawer row for one index of the screen list, marking it selected when it equals the
 * current screen and passing its screen to the click callback.
 */
package com.example.riderone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DrawerItemContent(
                private val items: List<RiderOneScreen>,
                private val currentScreen: RiderOneScreen,
                private val onItemClick: (RiderOneScreen) -> Unit
            ) {
                @Composable
                fun LazyItemScope.invoke(index: Int) {
                    // Indexes straight into items, so the index must lie within the list's bounds.
                    val item = items[index]
                    DrawerItem(
                        screen = item,
                        isSelected = currentScreen == item,
                        onClick = { onItemClick(item) }
                    )
                }
            }
