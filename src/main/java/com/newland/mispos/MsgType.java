package com.newland.mispos;

/**
 * How a transfer message to the terminal is meant: go on, or end the trade.
 */
public enum MsgType {
    REQUEST, CANCELANDEXIT, ERRORANDEXIT
}
