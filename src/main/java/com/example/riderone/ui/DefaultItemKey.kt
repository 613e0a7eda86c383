package com.example.riderone.ui

// Default key selector for lazy items: no explicit key.
private object DefaultItemKey : Function1<Any, Nothing?> {
    /**
     * A null key for every item makes lazy lists fall back to position-based keys.
     */
    override fun invoke(item: Any): Nothing? = null
}
