/*
 * Turns a key function of index and section into a key lookup that takes only the index.
 */
package com.galtatra.feature.home

internal class SuccessItemKey(
    private val key: (Int, HomeContract.HomeSectionUiModel) -> Any,
    private val items: List<HomeContract.HomeSectionUiModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
