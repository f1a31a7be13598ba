/*
 * Round-trip tests for the MIS TLV encoding. A consume request built by MisComm is framed,
 * unwrapped by MisInterface and split back into TLVs, and tag lookups must return the original
 * transaction code, amount and field-57 bytes. Other tests encode single key/value pairs through
 * MisTLVValueConvert's name table and decode them again. They also check that a truncated TLV
 * yields null rather than a partial list, and that HashMapVerify maps each transaction code to its
 * own constant.
 */
package com.pax.bertlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MisTLVRoundTripTest {

    @Test
    public void consumeFrameDecodesBackToItsFields() throws Exception {
        // 200 exceeds 127, the largest length BER's one-byte short form can hold, so this value's
        // length has to go through the long form.
        byte[] field57 = new byte[200];
        Arrays.fill(field57, (byte) 'x');
        // The amount is twelve digits in minor units: 000000001250 is 1250 cents, which the
        // converter must render as 12.50.
        byte[] frame = MisComm.getConsumeArray("000000001250", field57).getEncoder();

        MisInterface decoded = new MisInterface(frame);
        ArrayList<MisTLV> tlvs = MisTLV.decoderTLV(decoded.getCONT());

        // Exactly three TLVs are expected: transaction code, amount and field 57. Any extra tag
        // added by getConsumeArray fails here.
        assertEquals(3, tlvs.size());
        assertArrayEquals(MisConstants.TransactionCode.CONSUME,
                MisTLV.getTLVFromList(MisConstants.TAG.SALE_TAG, tlvs).getData());
        assertEquals("12.50", MisTLVValueConvert.getMisTLVValueName(
                MisTLV.getTLVFromList(MisConstants.TAG.Amount, tlvs)).getValue());
        assertArrayEquals(field57, MisTLV.getTLVFromList(MisConstants.TAG.MPOS_FIELD57_TAG, tlvs).getData());
    }

    @Test
    public void keyDataEncodesAsTheTableSaysAndTruncatedBytesDoNotParse() {
        byte[][] cardNo = MisTLVValueConvert.getKeyData("cardNo", "6222020200000000018");
        MisTLV tlv = MisTLV.decoderTLV(new MisTLV(cardNo[0], cardNo[1]).getEncoder()).get(0);

        assertEquals("6222020200000000018", MisTLVValueConvert.getMisTLVValueName(tlv).getValue());
        assertEquals("cardNo", MisTLVValueConvert.getMisTLVValueName(tlv).getTagInfo());
        // 0x9F has its low five bits set, so the tag continues into 0x02. 0x06 declares six value
        // bytes, but only one follows, so decoderTLV must return null.
        assertNull(MisTLV.decoderTLV(new byte[]{(byte) 0x9F, 0x02, 0x06, 0x00}));
    }

    @Test
    public void amountKeepsItsCents() {
        byte[][] amount = MisTLVValueConvert.getKeyData("amount", "199999.99");
        MisTLV tlv = MisTLV.decoderTLV(new MisTLV(amount[0], amount[1]).getEncoder()).get(0);

        assertEquals("199999.99", MisTLVValueConvert.getMisTLVValueName(tlv).getValue());
    }

    @Test
    public void eachTransactionCodeFindsItsOwnVerifier() {
        // getEnum is called on an instance, so any constant serves as the receiver here.
        HashMapVerify any = HashMapVerify.Consume;

        assertEquals(HashMapVerify.Consume, any.getEnum(MisConstants.TransactionCode.CONSUME));
        assertEquals(HashMapVerify.ConsumeCancel, any.getEnum(MisConstants.TransactionCode.CONSUME_CANCLE));
    }
}
