/*
 * Turns a per-model key extractor into an index-to-key function over a fixed model list.
 */
package com.example.riderone.ui

class ItemKeyFunction(
    private val keyExtractor: (Any?) -> Any,
    private val models: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keyExtractor(models[index])
}
