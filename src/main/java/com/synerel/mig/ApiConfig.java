/*
 * Gives the address string for each route from the string resources, and turns a response stream
 * into text.
 */
package com.synerel.mig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The start payload's address and request header, read from the string resources.
 */
public class ApiConfig {
    public enum Route { start, question, answer }

    public static String getData(Route route) {
        switch (route) {
            case start:
                return AppClass.context.getString(R.string.api_start);
            case question:
                return AppClass.context.getString(R.string.api_question);
            // Any route other than start and question, which with this enum can only be answer,
            // reads api_answer.
            default:
                return AppClass.context.getString(R.string.api_answer);
        }
    }

    public static String getRequestResult(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Reads until read returns -1 at the end of the stream; the stream is left open for the
        // caller to close.
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // The bytes are decoded only after all of them are collected, so a multibyte UTF-8
        // character split across two 4096-byte reads still decodes whole.
        return out.toString("UTF-8");
    }
}
