/*
 * Koin module that supplies HomeViewModel, building it with the LocaleManager and InappManager
 * resolved from the container.
 */
package com.galtatra.feature.home.di

import com.galtatra.feature.home.HomeViewModel
import com.galtatra.inapp.InappManager
import com.galtatra.utils.LocaleManager
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {
    viewModel {
        HomeViewModel(
            get<LocaleManager>(),
            get<InappManager>(),
        )
    }
}
