// Stand-in for the Newland reader SDK (not served): an event from the terminal.
package com.newland.mtype.event;

public interface DeviceEvent {
}
