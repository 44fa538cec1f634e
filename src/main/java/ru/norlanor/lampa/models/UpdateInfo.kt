/*
 * Holds the four JSON fields build, changelog, path and version, each with a default used when its
 * key is absent.
 */
package ru.norlanor.lampa.models

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class UpdateInfo(
    @Json(name = "build")
    val build: Int = 31,
    @Json(name = "changelog")
    val changelog: String = "",
    @Json(name = "path")
    val path: String = "",
    @Json(name = "version")
    val version: String = "1.3.7-31"
)
