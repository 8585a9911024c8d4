/*
 * Turns a key function of index and card into a key lookup that takes only the index.
 */
package com.galtatra.feature.home

internal class HomeSectionItemKey(
    private val key: (Int, HomeContract.HomeCardUiModel) -> Any,
    private val items: List<HomeContract.HomeCardUiModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
