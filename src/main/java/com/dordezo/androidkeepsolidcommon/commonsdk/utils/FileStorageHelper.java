/*
 * Static helpers that read or write a whole file as UTF-8 text. The JSON helpers go through the
 * text helpers, so a JSON read also gives null for a missing file, and a JSON write replaces the
 * whole file.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes small UTF-8 text and JSON files by path.
 */
public class FileStorageHelper {

    /** Returns null when the file is missing or unreadable. */
    public static String getStringFromFile(String path) {
        File file = new File(path);
        // isFile is false for a directory as well as for a missing path, so both give null without
        // reading anything.
        if (!file.isFile())
            return null;
        try {
            // The whole file is loaded into memory, which suits only small files.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveStringToFile(String value, String path) throws IOException {
        // FileOutputStream creates the file or truncates an existing one. A missing parent
        // directory raises an IOException, and try-with-resources closes the stream even when the
        // write fails.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static boolean removeFile(String path) {
        // Returns false when the file is missing or cannot be deleted; no exception is thrown.
        return new File(path).delete();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    /** Returns null when the file is missing. */
    public static JSONObject getJsonFromFile(String path) throws JSONException {
        String text = getStringFromFile(path);
        // Malformed text throws JSONException, while an unreadable file gives null.
        return text == null ? null : new JSONObject(text);
    }

    public static void saveJsonToFile(JSONObject json, String path) throws IOException {
        saveStringToFile(json.toString(), path);
    }
}
