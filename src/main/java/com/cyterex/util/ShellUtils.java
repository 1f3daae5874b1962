/*
 * Runs shell commands in a child sh process, or su when root is asked for. execCommands and
 * execCommandsChecked start a new process per call. They write the commands to its stdin, each on
 * its own line and followed by "exit", then read stdout on the calling thread while a helper
 * thread reads stderr, and wait for the exit code. Both return exit code -1 with null outputs when
 * there are no commands or the process cannot be run. runShellAsync instead writes one command to
 * the shared process from getShellProcess, drains its output with StreamGobbler threads and waits
 * for it to exit.
 */
package com.cyterex.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class ShellUtils {
    /**
     * Shared between getShellProcess and runShellAsync; null means the next request starts a new
     * shell.
     */
    public static Process shellProcess = null;

    public static CommandResult execCommand(String command, boolean isRoot) {
        // Wraps the command in a one-element array; an empty command is skipped when written, so
        // only "exit" reaches the shell.
        return execCommands(new String[]{command}, isRoot, true);
    }

    public static CommandResult execCommandList(List<String> commands, boolean isRoot) {
        String[] cmds = null;
        if (commands != null) {
            // A null list stays null and yields the -1 result without starting a process.
            cmds = (String[]) commands.toArray(new String[0]);
        }
        return execCommands(cmds, isRoot, true);
    }

    /**
     * Writes each non-empty command as a line to one shell, then reads all of stdout while a second
     * thread reads all of stderr. Output lines are joined without separators. The third parameter
     * is not read.
     */
    public static CommandResult execCommands(String[] commands, boolean isRoot, boolean unusedFlag) {
        String cmd;
        if (commands == null || commands.length == 0) {
            // No process is started for null or empty input.
            return new CommandResult(-1, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuffer successMsg = null;
        StringBuffer errorMsg = null;
        try {
            if (isRoot) {
                // Running su needs a rooted device; if starting the process throws, the outer
                // catch returns exit code -1.
                cmd = "su";
            } else {
                cmd = "sh";
            }
            process = Runtime.getRuntime().exec(cmd);
            if (commands != null && commands.length > 0) {
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                for (String command : commands) {
                    if (!TextUtils.isEmpty(command)) {
                        // Null and empty entries are skipped; each other command gets a newline so
                        // the shell runs it.
                        os.writeBytes(command + "\n");
                    }
                }
                // Without "exit", the shell would keep waiting for input and the stdout loop below
                // would never reach end of stream.
                os.writeBytes("exit\n");
                os.flush();
                os.close();
            }
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            errorMsg = new StringBuffer();
            // stderr is read on its own thread while stdout is read below, so that neither pipe
            // can fill up and stall the shell.
            Thread errorThread = readInBackground(errorResult, errorMsg);
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            successMsg = new StringBuffer();
            while (true) {
                String line = successResult.readLine();
                if (line == null) {
                    break;
                }
                successMsg.append(line);
            }
            try {
                successResult.close();
            } catch (Exception e) {
            }
            // Waiting for the stderr thread makes errorMsg complete before it is read into the
            // result.
            errorThread.join();
            try {
                errorResult.close();
            } catch (Exception e2) {
            }
            String result = successMsg != null ? successMsg.toString() : "";
            String errorMessage = errorMsg != null ? errorMsg.toString() : "";
            // Stays -1 if the wait is interrupted.
            int exitCode = -1;
            try {
                exitCode = process.waitFor();
            } catch (InterruptedException e3) {
            }
            try {
                process.destroy();
            } catch (Exception e4) {
            }
            return new CommandResult(exitCode, result, errorMessage);
        } catch (Exception e5) {
            e5.printStackTrace();
            return new CommandResult(-1, null, null);
        }
    }

    /**
     * Starts one shared sh process on first use and returns that same process until runShellAsync,
     * whose exit ends it, drops it. Returns null if it cannot be started.
     */
    public static Process getShellProcess() {
        if (shellProcess == null) {
            try {
                // A failed start leaves the field null, so the next call tries again.
                shellProcess = Runtime.getRuntime().exec("sh");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return shellProcess;
    }

    public static void runShellAsync(String command) {
        if (!TextUtils.isEmpty(command)) {
            // Blocks the calling thread until the shell exits, because waitFor is called below.
            Process process = getShellProcess();
            if (process != null) {
                try {
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                    // The command's bytes use the platform's default charset.
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    // "exit" right after the command ends the shell, so each call uses a fresh
                    // process.
                    os.writeBytes("exit\n");
                    os.flush();
                    // Both streams are drained and discarded on their own threads, so the shell
                    // cannot stall on a full pipe; nothing it prints reaches the caller.
                    StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
                    StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
                    errorGobbler.start();
                    outputGobbler.start();
                    process.waitFor();
                    // The shell has exited, so the next call starts a new one.
                    shellProcess = null;
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like execCommands, except that each stdout line keeps a trailing newline and failures
     * are not printed; the third parameter is not read.
     */
    public static CommandResult execCommandsChecked(String[] commands, boolean isRoot, boolean unusedFlag) {
        String cmd;
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuffer successMsg = null;
        StringBuffer errorMsg = null;
        try {
            if (isRoot) {
                cmd = "su";
            } else {
                cmd = "sh";
            }
            process = Runtime.getRuntime().exec(cmd);
            if (commands != null && commands.length > 0) {
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                for (String command : commands) {
                    if (!TextUtils.isEmpty(command)) {
                        os.writeBytes(command + "\n");
                    }
                }
                os.writeBytes("exit\n");
                os.flush();
                if (os != null) {
                    os.close();
                }
            }
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            errorMsg = new StringBuffer();
            // stderr is read on its own thread while stdout is read below, so that neither pipe
            // can fill up and stall the shell.
            Thread errorThread = readInBackground(errorResult, errorMsg);
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            successMsg = new StringBuffer();
            while (true) {
                String line = successResult.readLine();
                if (line == null) {
                    break;
                }
                // Stdout lines "a" and "b" give "a\nb\n" here, while execCommands gives "ab".
                successMsg.append(line).append("\n");
            }
            if (successResult != null) {
                try {
                    successResult.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            errorThread.join();
            if (errorResult != null) {
                try {
                    errorResult.close();
                } catch (Exception e2) {
                }
            }
            String result = successMsg != null ? successMsg.toString() : "";
            String errorMessage = errorMsg != null ? errorMsg.toString() : "";
            int exitCode = -1;
            try {
                exitCode = process.waitFor();
            } catch (InterruptedException e3) {
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e4) {
                }
            }
            return new CommandResult(exitCode, result, errorMessage);
        } catch (Exception e5) {
            // Any failure, including an interrupted join, returns -1 with null outputs.
            return new CommandResult(-1, null, null);
        }
    }

    /** Starts a thread that appends each line of the reader to the buffer, without separators. */
    private static Thread readInBackground(final BufferedReader reader, final StringBuffer buffer) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // An IOException ends the loop quietly, and the buffer keeps what was read
                        // before it.
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        buffer.append(line);
                    }
                } catch (IOException e) {
                }
            }
        };
        thread.start();
        return thread;
    }
}
