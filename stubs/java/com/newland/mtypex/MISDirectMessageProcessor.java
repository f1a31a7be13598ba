// Stand-in for the Newland reader SDK (not served): reads a direct message: a state byte (0 failed, else information) and GBK text.
package com.newland.mtypex;

import com.newland.me.module.common.direct.DirectMessageCommand;
import com.newland.mispos.TransferState;
import com.newland.mtypex.command.CommandResult;

import java.nio.charset.Charset;

public class MISDirectMessageProcessor {
    public CommandResult process(DirectMessageCommand command, byte[] data) {
        if (data.length == 0) {
            return null;
        }
        TransferState state = data[0] == 0 ? TransferState.FAILD : TransferState.INFORMATION;
        return new DirectMessageCommand.DirectMessageEvent(state,
                new String(data, 1, data.length - 1, Charset.forName("GBK")));
    }
}
