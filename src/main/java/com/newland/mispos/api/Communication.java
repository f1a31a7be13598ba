package com.newland.mispos.api;

/**
 * Sends the terminal's 8583 message (with its MAC as hex text) to the host and returns the reply.
 */
public interface Communication {
    byte[] exchangeDataWithService(byte[] data, String serialsNum) throws Exception;
}
