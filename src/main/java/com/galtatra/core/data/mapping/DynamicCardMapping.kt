/*
 * Converts data-layer dynamic card models into domain models. Fields are copied one to one, except
 * that the card and game type strings are resolved through CardType.fromValue and
 * GameType.fromValue.
 */
package com.galtatra.core.data.mapping

import com.galtatra.domain.model.CardType
import com.galtatra.domain.model.DynamicCard
import com.galtatra.domain.model.DynamicCardCollection
import com.galtatra.domain.model.GameType
import com.galtatra.core.data.model.DynamicCard as DataDynamicCard
import com.galtatra.core.data.model.DynamicCardCollection as DataDynamicCardCollection

fun DataDynamicCard.mapToDomain(): DynamicCard = DynamicCard(
    language = language,
    title = title,
    subtitle = subtitle,
    cardType = CardType.fromValue(cardType),
    gameType = GameType.fromValue(gameType),
    set = set,
    img = img,
    link = link,
    cardFree = isCardFree,
    closeVisible = isCloseVisible
)

/**
 * A null group title becomes an empty string and a null card list becomes an empty list, so the
 * domain collection holds no nulls there.
 */
fun DataDynamicCardCollection.mapToDomain(): DynamicCardCollection = DynamicCardCollection(
    cardGroupTitle = cardGroupTitle.orEmpty(),
    cards = cards.orEmpty().map { it.mapToDomain() }
)
