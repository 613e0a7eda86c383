package com.example.riderone.ui

// Gives every drawer item the same (null) value.
internal object DrawerDefaultKey : (Any?) -> Any? { override fun invoke(p1: Any?) = null }
