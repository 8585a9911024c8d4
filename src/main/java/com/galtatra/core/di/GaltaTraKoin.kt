package com.galtatra.core.di

import android.app.Application
import com.galtatra.feature.home.di.homeModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

/**
 * Starts Koin with the app's modules. `@JvmStatic` lets Java callers invoke
 * [start] as a static method.
 */
object GaltaTraKoin {

    @JvmStatic
    fun start(application: Application) {
        // startKoin throws if Koin is already running, so call start once per process; Level.ERROR
        // limits Koin's logging to errors.
        startKoin {
            androidContext(application)
            androidLogger(Level.ERROR)
            modules(
                legacyModule,
                homeModule,
            )
        }
    }
}
