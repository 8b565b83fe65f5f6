package com.teltario.powerext.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one command, through "sh -c" when asked so that redirection works, and keeps its standard
 * output and exit value.
 */
public class ShellCommand {

    private final Process mProcess;
    private String mStdout;
    private int mRetval;

    /** Starts the command; a failed launch throws IOException. */
    public ShellCommand(String cmd, boolean useShell) throws IOException {
        // Without the shell, Runtime.exec splits cmd on whitespace and runs it directly, so
        // redirection, pipes and quoting are not interpreted.
        mProcess = useShell ? new ProcessBuilder("sh", "-c", cmd).start()
                : Runtime.getRuntime().exec(cmd);
    }

    /** Reads the standard output to its end, then waits for the exit value. */
    public void complete() throws IOException, InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is drained before waitFor, so a child writing more than the pipe holds
        // cannot block forever waiting for a reader.
        try (InputStream in = mProcess.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        // Decoded with the platform default charset.
        mStdout = out.toString();
        mRetval = mProcess.waitFor();
    }

    /**
     * Null until complete() has run.
     */
    public String getStdout() {
        return mStdout;
    }

    /**
     * Zero until complete() has run.
     */
    public int getRetval() {
        return mRetval;
    }
}
