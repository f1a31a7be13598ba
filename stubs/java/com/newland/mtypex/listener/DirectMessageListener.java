// Stand-in for the Newland reader SDK (not served): receives messages the terminal sends unasked.
package com.newland.mtypex.listener;

public interface DirectMessageListener {
    void onDirectMessage(byte[] data);
}
