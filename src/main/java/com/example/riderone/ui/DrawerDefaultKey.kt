package com.example.riderone.ui

// Gives every drawer item the same (null) value.
internal object DrawerDefaultKey : (Any?) -> Any? { override fun invoke(item: Any?) = null }
