package com.cyterex.util;

/**
 * The result of a shell command: its exit code (-1 when it could not run), standard output and
 * error output.
 */
public class CommandResult {

    public int exitCode;
    public String output;
    public String error;

    public CommandResult(int exitCode, String output, String error) {
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }
}
