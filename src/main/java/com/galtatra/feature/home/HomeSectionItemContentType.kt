package com.galtatra.feature.home

// Cards of a section share no content type.
internal class HomeSectionItemContentType(
    private val items: List<HomeContract.HomeCardUiModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}
