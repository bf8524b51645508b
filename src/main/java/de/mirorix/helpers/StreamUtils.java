/*
 * Wraps byte streams in UTF-8 readers and writers. Before KitKat the charset is chosen by name;
 * from KitKat on, the StandardCharsets constant is used. readAll reads a whole stream into one
 * string through openReader.
 */
package de.mirorix.helpers;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers for reading and writing streams as UTF-8.
 */
public abstract class StreamUtils {

    @SuppressLint("NewApi")
    public static InputStreamReader openReader(InputStream stream) {
        InputStreamReader streamReader = null;
        // StandardCharsets is only available from KitKat on. The name lookup throws a checked
        // exception, which is only printed here and leaves the result null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                streamReader =  new InputStreamReader(stream, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            streamReader =  new InputStreamReader(stream, StandardCharsets.UTF_8);
        }
        return streamReader;
    }

    @SuppressLint("NewApi")
    public static OutputStreamWriter openWriter(OutputStream stream) {
        OutputStreamWriter streamWriter = null;
        // Same split as in openReader: the charset name before KitKat, the StandardCharsets
        // constant from KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                streamWriter =  new OutputStreamWriter(stream, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            streamWriter =  new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        }
        return streamWriter;
    }

    /**
     * Reads all lines of the stream as UTF-8 and joins them without line breaks.
     *
     * @param inputStream the inputStream to read from
     * @return the content as a String, or null if the stream is null
     * @throws java.io.IOException if the inputStream cannot be read
     */
    public static String readAll(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        BufferedReader bufferedReader = new BufferedReader(openReader(inputStream));
        // available() is only an estimate of the bytes ready to read. It sets the starting
        // capacity, and the builder grows as needed.
        StringBuilder stringBuilder = new StringBuilder(inputStream.available());
        // readLine strips the line terminators, so "a\nb" comes back as "ab".
        for (String line; (line = bufferedReader.readLine()) != null; ) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }
}
