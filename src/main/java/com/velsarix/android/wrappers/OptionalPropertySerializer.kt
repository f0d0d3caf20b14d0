/*
 * Writes an OptionalProperty as its bare inner value and reuses the wrapped serializer's
 * descriptor, so the output looks like a plain value. Decoding always wraps the result in Present.
 */
package com.velsarix.android.wrappers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class OptionalPropertySerializer(val valueSerializer: KSerializer<Any?>) : KSerializer<OptionalProperty> {
    override val descriptor: SerialDescriptor = valueSerializer.descriptor

    override fun deserialize(decoder: Decoder): OptionalProperty = Present(valueSerializer.deserialize(decoder))

    override fun serialize(encoder: Encoder, value: OptionalProperty) {
        when {
            // The absent marker has no value to write, so it throws; an absent property must never
            // reach the encoder.
            value == OptionalPropertyConstants.absent ->
                throw SerializationException("Tried to serialize an optional property that had no value present. Is encodeDefaults false?")
            value is Present -> valueSerializer.serialize(encoder, value.value)
        }
    }
}
