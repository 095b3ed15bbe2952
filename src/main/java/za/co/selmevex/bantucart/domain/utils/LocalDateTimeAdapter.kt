package za.co.selmevex.bantucart.domain.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.LocalDateTime
import java.time.OffsetDateTime

/**
 * Reads and writes LocalDateTime as ISO-8601 text. The server's timestamps may carry an offset,
 * as Address.fromJson expects, so those are read through OffsetDateTime.
 */
class LocalDateTimeAdapter : TypeAdapter<LocalDateTime>() {
    override fun write(out: JsonWriter, value: LocalDateTime?) {
        if (value == null) out.nullValue() else out.value(value.toString())
    }

    override fun read(reader: JsonReader): LocalDateTime? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val text = reader.nextString()
        return try {
            OffsetDateTime.parse(text).toLocalDateTime()
        } catch (e: Exception) {
            LocalDateTime.parse(text)
        }
    }
}
