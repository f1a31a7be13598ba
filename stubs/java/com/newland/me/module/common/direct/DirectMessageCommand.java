// Stand-in for the Newland reader SDK (not served): a message the terminal sends unasked, and its parsed form.
package com.newland.me.module.common.direct;

import com.newland.mispos.TransferState;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.command.CommandResult;
import com.newland.mtypex.command.ResultStatus;

public class DirectMessageCommand extends Command {
    public DirectMessageCommand(String message) {
        super(message.getBytes());
    }

    public static class DirectMessageEvent extends CommandResult {
        private final TransferState state;
        private final String message;

        public DirectMessageEvent(TransferState state, String message) {
            super(ResultStatus.SUCCESS, null);
            this.state = state;
            this.message = message;
        }

        public TransferState getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }
    }
}
