/*
 * Runs a command line as an external process and returns the last line it wrote to standard
 * output. A non-zero exit code or an interrupted wait becomes an IOException. Two StreamGobbler
 * threads drain standard error and standard output while the process runs.
 */
package com.briviza.install.utils;

import java.io.IOException;

public class ProcessExecution {

    public static String executeCommandLine(String comLine) throws IOException {
        Process p = null;
        StreamGobbler errorGobbler;
        StreamGobbler inputGobbler;
        String maskForWindows = "^.*(Windows).*$";
        String execComLine = "";

        String system = "";
        system = System.getProperty("os.name");


        // When os.name contains "Windows", for example "Windows 10", the line runs through cmd /c,
        // so "dir" becomes "cmd /c dir".
        if (system.matches(maskForWindows)) {
            execComLine = "cmd /c ";
        }


        execComLine = execComLine + comLine;

        p = Runtime.getRuntime().exec(execComLine);
        errorGobbler = new StreamGobbler(p.getErrorStream(), StreamGobbler.ERROR);
        inputGobbler = new StreamGobbler(p.getInputStream(), StreamGobbler.INPUT);
        errorGobbler.start();
        inputGobbler.start();

        try {
            if (p.waitFor() != 0) {
                throw new IOException("Command failed : " + comLine);
            }
            inputGobbler.join();
        } catch (InterruptedException e) {
            throw new IOException("Command interrupted : " + comLine);
        }
        return inputGobbler.getResult();
    }

}
