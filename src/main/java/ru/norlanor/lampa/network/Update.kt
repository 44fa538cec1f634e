/*
 * Models an update entry (version, path and optional changelog) read from JSON, with a Fuel
 * deserializer that turns a response body into it through Gson.
 */
package ru.norlanor.lampa.network

import androidx.annotation.Keep
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

@Keep
data class Update(
    @field:SerializedName("version") val version: String,
    @field:SerializedName("path") val path: String,
    @field:SerializedName("changelog") val changelog: String?,
) {
    // Parses the response body text as an Update JSON document
    class UpdateConverter : ResponseDeserializable<Update> {

        /**
         * Malformed JSON makes Gson throw an exception instead of returning a value.
         */
        override fun deserialize(content: String): Update = Gson().fromJson(content, Update::class.java)
    }
}
