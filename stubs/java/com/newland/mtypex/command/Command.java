// Stand-in for the Newland reader SDK (not served): a command sent to the terminal.
package com.newland.mtypex.command;

public class Command {
    private final byte[] data;

    public Command(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
