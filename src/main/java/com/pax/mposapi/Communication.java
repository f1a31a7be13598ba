package com.pax.mposapi;

/**
 * Sends the terminal's 8583 message (with its sign text) to the host and returns the host's reply.
 */
public interface Communication {
    byte[] exchangeDataWithService(byte[] data, String sign) throws Exception;
}
