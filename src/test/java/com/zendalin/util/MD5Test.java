/*
 * Fixes MD5.getMD5 to known digests for a plain password, the empty string and a non-ASCII string,
 * so a change to the encoding or hex format shows up here.
 */
package com.zendalin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5Test {

    // The login sends passwd=MD5(password): 32 lower-case hex digits of the UTF-8 bytes.
    @Test
    public void loginPasswordDigestIsLowerCaseHexOfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5.getMD5("密码"));
    }
}
