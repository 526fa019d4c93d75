/*
 * A thread that reads a process stream line by line until it ends and keeps only the most recent
 * line in result. ProcessExecution starts one gobbler for standard output and one for standard
 * error, joins the output one and then takes its result.
 */
package com.briviza.install.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread {
    private InputStream is;
    private int type;

    // last line read from the stream
    private String result;

    public final static int ERROR = 1;
    public final static int INPUT = 0;


    public StreamGobbler(InputStream is, int type) {
        this.is = is;
        this.type = type;
        // Starting from "" means a stream with no output yields an empty string, not null.
        this.result = "";
    }

    @Override
    public void run() {

        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        String line = null;

        try {

            while ((line = br.readLine()) != null) {
                if (type == ERROR) {
                    this.result = line;
                }
                if (type == INPUT) {
                    this.result = line;
                }
            }

            isr.close();
            br.close();

        } catch (IOException ioe) {
            if (type == ERROR) {
            }
            if (type == INPUT) {
            }
        }

    }


    public String getResult() {
        return result;
    }

    public void setResult(String newStr) {
        result = newStr;
    }
}
