/*
 * Checks the two ciphers a payment session relies on. RSASecurity must give Base64 text that a
 * plain RSA/ECB/PKCS1Padding decrypt with the matching private key turns back into the session
 * request. The AESEncrypt from EncryptUtil must turn a JSON body into upper-case hex that decrypts
 * only under the same 16-byte key. Robolectric runs the tests so that android.util.Base64 works on
 * the JVM.
 */
package com.landania.pay.sdks.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionCryptoTest {

    @Test
    public void rsaSessionRequestOpensWithTheGatewayKey() throws Exception {
        // A fresh key pair is made on each run, so only this pair's private key can open what
        // RSASecurity produces.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKeyStr = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

        String cipherText = RSASecurity.encrypt("{\"randCipher\":\"0123456789abcdef\"}", RSASecurity.getPublicKey(publicKeyStr));

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("{\"randCipher\":\"0123456789abcdef\"}", new String(rsa.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8"));
    }

    @Test
    public void aesBodyRoundTripsOnlyWithTheSessionKey() throws Exception {
        IEncrypt aes = EncryptUtil.getEncrypt(AESEncrypt.class.getName());
        String body = "{\"cardNum\":\"6226090000000048\",\"custName\":\"张三\"}";

        String cipherText = aes.encrypt(body, "0123456789abcdef".getBytes());

        // Only upper-case hex digits may appear, and the + quantifier also rejects an empty
        // result.
        assertTrue(cipherText.matches("[0-9A-F]+"));
        assertEquals(body, aes.decrypt(cipherText, "0123456789abcdef".getBytes()));
        try {
            // Any Exception from the wrong key passes. fail() throws an AssertionError, which is
            // an Error and not an Exception, so the empty catch below cannot swallow it.
            aes.decrypt(cipherText, "fedcba9876543210".getBytes());
            fail("decrypted with another session key");
        } catch (Exception expected) {
        }
    }
}
