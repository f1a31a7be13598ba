// Stand-in for the Newland reader SDK (not served): a connected terminal.
package com.newland.mtype;

public interface Device {
    boolean isAlive();

    void cancelCurrentExecute();

    Object getExModule(String moduleName);

    void destroy();

    Object getBundle();

    void setBundle(Object bundle);

    void reset();
}
