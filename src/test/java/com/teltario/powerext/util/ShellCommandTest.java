/*
 * Runs real processes on the host machine, so a POSIX sh is needed. Output redirected to
 * /dev/stdout is still captured, and the exit value 3 comes back. A missing executable fails at
 * construction, not in complete().
 */
package com.teltario.powerext.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class ShellCommandTest {

    @Test
    public void shellRunsTheCommandAndKeepsOutputAndExitValue() throws Exception {
        ShellCommand sc = new ShellCommand("echo 2 > /dev/stdout; exit 3", true);
        sc.complete();
        assertEquals("2\n", sc.getStdout());
        assertEquals(3, sc.getRetval());
    }

    @Test(expected = IOException.class)
    public void failedLaunchThrowsIOException() throws Exception {
        new ShellCommand("/nonexistent/command", false);
    }
}
