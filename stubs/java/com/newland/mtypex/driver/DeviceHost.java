// Stand-in for the Newland reader SDK (not served): runs commands on the terminal.
package com.newland.mtypex.driver;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.Command;
import com.newland.mtypex.command.CommandResult;

import java.util.concurrent.TimeUnit;

public interface DeviceHost {
    CommandResult execute(Command command);

    CommandResult execute(Command command, long timeout, TimeUnit unit);

    void execute(Command command, long timeout, TimeUnit unit, DeviceEventListener listener);

    void execute(Command command, DeviceEventListener listener);
}
