// Stand-in for the Newland reader SDK (not served): a command result delivered as an event.
package com.newland.mtypex.driver;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.command.CommandResult;

public class ResultEvent implements DeviceEvent {
    private final CommandResult result;

    public ResultEvent(CommandResult result) {
        this.result = result;
    }

    public CommandResult getResult() {
        return result;
    }
}
