/*
 * Turns a per-model content-type extractor into an index-based lookup over a fixed model list.
 */
package com.example.riderone.ui

class ItemContentTypeFunction(
    private val contentTypeExtractor: (Any?) -> Any?,
    private val models: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentTypeExtractor(models[index])
}
