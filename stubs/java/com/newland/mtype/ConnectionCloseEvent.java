// Stand-in for the Newland reader SDK (not served): the link to the terminal closed.
package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

public class ConnectionCloseEvent implements DeviceEvent {
}
