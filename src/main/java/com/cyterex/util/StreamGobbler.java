/*
 * Started by ShellUtils.runShellAsync as its own thread on a shell's stdout or stderr; it reads
 * the stream to end of input, keeps none of it, and then closes the stream.
 */
package com.cyterex.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Drains a process stream so the process does not block on a full pipe. */
public class StreamGobbler extends Thread {
    InputStream is;

    /**
     * The type label is not stored or used.
     */
    StreamGobbler(InputStream is, String type) {
        this.is = is;
    }

    @Override
    public void run() {
        try {
            // Each pass wraps the stream in a new reader and discards the line; the loop ends at
            // end of stream.
            while (new BufferedReader(new InputStreamReader(this.is)).readLine() != null) {
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            // The stream is also closed after a read error.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e3) {
                }
            }
        }
    }
}
