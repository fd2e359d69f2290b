/*
 * Lets kotlinx.serialization carry a Contract as a byte array, with ByteArraySerializer handling
 * the bytes.
 */
package com.lanmemex.tools

import com.lanmemex.universa.contract.Contract
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes the contract's packed form and rebuilds the contract from it.
 */
object ContractSerializer : KSerializer<Contract> {
    private val bytes = ByteArraySerializer()
    /**
     * The descriptor copies the byte-array shape under the name Contract, so a format encodes it
     * as it would a ByteArray.
     */
    override val descriptor = SerialDescriptor("Contract", bytes.descriptor)
    override fun serialize(encoder: Encoder, value: Contract) = encoder.encodeSerializableValue(bytes, value.pack())
    override fun deserialize(decoder: Decoder) = Contract.unpack(decoder.decodeSerializableValue(bytes))
}
