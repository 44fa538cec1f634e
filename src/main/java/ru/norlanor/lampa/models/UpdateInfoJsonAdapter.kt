/*
 * Converts UpdateInfo to and from a JSON object, passing each value to Moshi's Int or String
 * adapter. fromJson records in a bit mask which keys it saw. If all four keys appeared, it calls
 * the primary constructor. Otherwise it calls the Kotlin default-argument constructor, found by
 * reflection once and then cached, so that missing keys take the data class defaults.
 */
package ru.norlanor.lampa.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateInfo>() {
    /**
     * The key order sets the index that selectName returns and the bit each branch clears: build
     * 1, changelog 2, path 4, version 8.
     */
    private val options = JsonReader.Options.of("build", "changelog", "path", "version")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "build")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "changelog")

    /**
     * Holds the cached default-argument constructor; volatile so that a reference stored by one
     * thread is seen by the others.
     */
    @Volatile
    private var constructorRef: Constructor<UpdateInfo>? = null

    override fun fromJson(reader: JsonReader): UpdateInfo {
        var build: Int = 0
        var changelog: String? = null
        var path: String? = null
        var version: String? = null
        // All bits start set and each key read clears its own bit, so bits still set at the end
        // mark the arguments that take defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here instead of falling back to the default, and a
                    // repeated key overwrites the earlier value.
                    build = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "build",
                        "build",
                        reader
                    )
                    mask = mask and 1.inv()
                }
                1 -> {
                    changelog = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "changelog",
                        "changelog",
                        reader
                    )
                    mask = mask and 2.inv()
                }
                2 -> {
                    path = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "path",
                        "path",
                        reader
                    )
                    mask = mask and 4.inv()
                }
                3 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "version",
                        "version",
                        reader
                    )
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // Keys not in options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with the low four bits cleared, meaning every key was present; if only build
        // and version appear, -1 & ~1 & ~8 = -10, so changelog and path take their defaults.
        return if (mask == -16) {
            UpdateInfo(
                build = build,
                changelog = changelog!!,
                path = path!!,
                version = version!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val constructor = constructorRef ?: UpdateInfo::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills the marker parameter.
            constructor.newInstance(build, changelog, path, version, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: UpdateInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are always written, even when their values equal the defaults.
        writer.beginObject()
        writer.name("build")
        intAdapter.toJson(writer, value.build)
        writer.name("changelog")
        stringAdapter.toJson(writer, value.changelog)
        writer.name("path")
        stringAdapter.toJson(writer, value.path)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UpdateInfo)"
    }
}
