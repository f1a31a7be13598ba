// Stand-in for the Newland reader SDK (not served): the terminal's answer to a command.
package com.newland.mtypex.command;

public class CommandResult {
    private final ResultStatus status;
    private final Throwable exception;

    public CommandResult(ResultStatus status, Throwable exception) {
        this.status = status;
        this.exception = exception;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public Throwable getException() {
        return exception;
    }
}
