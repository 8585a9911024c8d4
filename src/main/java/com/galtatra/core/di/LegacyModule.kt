/*
 * Exposes objects held by GaltaTraApplication and AnalyticsManager to Koin as singles, so injected
 * code shares those same instances.
 */
package com.galtatra.core.di

import com.galtatra.GaltaTraApplication
import com.galtatra.analytics.AnalyticsManager
import com.galtatra.inapp.InappManager
import com.galtatra.ui.subscription.CredentialStore
import com.galtatra.utils.LocaleManager
import org.koin.dsl.module

val legacyModule = module {
    // Koin runs each factory on first lookup, not at startup.
    single<InappManager> { GaltaTraApplication.getInappHelper() }
    single<CredentialStore> { GaltaTraApplication.getCredentialStore() }
    single<LocaleManager> { GaltaTraApplication.localeManager }
    single<AnalyticsManager> { AnalyticsManager.getInstance() }
}
