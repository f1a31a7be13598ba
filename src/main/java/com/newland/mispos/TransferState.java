package com.newland.mispos;

/**
 * Stage of a terminal transfer: an online request, a prompt, or the end.
 */
public enum TransferState {
    PROCESSING, INFORMATION, SUCCESS, FAILD
}
