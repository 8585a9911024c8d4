/*
 * Returns null as every section's content type, after indexing items so that an out-of-range index
 * still throws.
 */
package com.galtatra.feature.home

// Sections share no content type.
internal class SuccessItemContentType(
    private val items: List<HomeContract.HomeSectionUiModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
