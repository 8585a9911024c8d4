/*
 * Finds every "img" field in a parsed JSON tree that holds an http or https URL and queues one
 * background Coil request per distinct URL. The goal is to have the image in the disk cache when
 * it is loaded later. The recursive collector fills a set owned by prefetch, and the set drops
 * duplicate URLs before any request is built. Each request uses the application context and the
 * shared singleton image loader. A download failure is only logged, per URL, from the request
 * listener.
 */
package com.galtatra.core.data.cache

import coil3.SingletonImageLoader
import coil3.request.CachePolicy
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.google.gson.JsonElement
import com.galtatra.GaltaTraApplication
import com.galtatra.utils.Logger

object DynamicCardImageCache {

    private const val TAG = "DynamicCardImageCache"
    private const val IMAGE_KEY = "img"

    @JvmStatic
    fun prefetch(json: JsonElement?) {
        val imageUrls = mutableSetOf<String>()
        if (json != null) {
            collectImageUrls(json, imageUrls)
        }

        // Null JSON or a tree with no usable URLs returns here, so the application context is
        // never read in that case.
        if (imageUrls.isEmpty()) return

        // The `!!` makes prefetch throw if getContext returns null.
        val context = GaltaTraApplication.getContext()!!
        val imageLoader = SingletonImageLoader.get(context)

        Logger.debug("Prefetching ${imageUrls.size} dynamic card images")
        imageUrls.forEach { url ->
            // Only the disk cache is warmed; a 1x1 size keeps decoding cheap.
            val request = ImageRequest.Builder(context)
                .diskCacheKey(url)
                .data(url)
                .size(1, 1)
                .memoryCachePolicy(CachePolicy.DISABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .networkCachePolicy(CachePolicy.ENABLED)
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {}
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {}
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        Logger.error(TAG, "Failed to cache card image: $url", result.throwable)
                    }
                    override fun onCancel(request: ImageRequest) {}
                })
                .build()

            // enqueue returns at once and the loader runs the request asynchronously, so prefetch
            // never waits for downloads.
            imageLoader.enqueue(request)
        }
    }

    private fun collectImageUrls(element: JsonElement, destination: MutableSet<String>) {
        when {
            element.isJsonArray -> {
                element.asJsonArray.forEach { collectImageUrls(it, destination) }
            }

            element.isJsonObject -> {
                val obj = element.asJsonObject

                obj.get(IMAGE_KEY)
                    ?.takeIf { it.isJsonPrimitive }
                    ?.asString
                    ?.trim()
                    ?.takeIf { it.startsWith("https://") || it.startsWith("http://") }
                    ?.let(destination::add)

                for ((key, value) in obj.entrySet()) {
                    // The img entry is skipped during recursion, so an img holding an object or
                    // array is never searched.
                    if (key == IMAGE_KEY) continue
                    collectImageUrls(value, destination)
                }
            }
        }
    }
}
