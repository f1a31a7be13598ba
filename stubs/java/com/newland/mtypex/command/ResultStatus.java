// Stand-in for the Newland reader SDK (not served): how a command ended.
package com.newland.mtypex.command;

public enum ResultStatus {
    SUCCESS, FAILED, USER_CANCELED
}
