package com.taldania.utils;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a password from the user of a command-line tool.
 */
public final class PasswordField {

    private PasswordField() {
    }

    /**
     * Shows the prompt and reads one line. When the stream is System.in and a console is
     * attached, the typed characters are not echoed; otherwise the line is read from the stream
     * as it comes.
     *
     * @return the password, or null when the input ends before anything is read
     */
    public static char[] getPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        // System.console() is null when input or output is redirected; the console only reads
        // System.in.
        if (in == System.in && console != null) {
            // "%s" keeps a '%' in the prompt from being read as a format code.
            return console.readPassword("%s", prompt);
        }
        System.out.print(prompt);
        System.out.flush();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        // Null only at end of input; an empty line gives an empty array.
        if (c == -1) {
            return null;
        }
        while (c != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
            c = in.read();
        }
        // Bytes are decoded with the platform's default charset.
        return line.toString().toCharArray();
    }
}
