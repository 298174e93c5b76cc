// Stand-in for the app's backend, which can't be had here: one parsed request (query, form and multipart values, uploaded files).
package com.cyneno.ardwatalab.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The values of one request, whatever way they came (query string, form-urlencoded or multipart), and its uploads. */
final class Req {

    /** An uploaded file part: the name the client gave it and its bytes. */
    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** A refusal: answered with HTTP 200, key "fail" and this human message. */
    static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, List<Upload>> uploads = new HashMap<>();

    void put(String name, String value) {
        values.put(name, value);
    }

    /** Files sent as "images[]" are kept under "images" too, so callers ask for either. */
    void addUpload(String name, Upload upload) {
        uploads.computeIfAbsent(name, k -> new ArrayList<>()).add(upload);
        if (name.endsWith("[]")) {
            uploads.computeIfAbsent(name.substring(0, name.length() - 2), k -> new ArrayList<>()).add(upload);
        }
    }

    boolean has(String name) {
        return values.containsKey(name);
    }

    /** The trimmed value, or "" when absent. */
    String get(String name) {
        String v = values.get(name);
        return v == null ? "" : v.trim();
    }

    /** Hands the value on when it was sent and isn't blank (an update leaves out what it doesn't change). */
    void ifGiven(String name, Consumer<String> set) {
        if (!get(name).isEmpty()) {
            set.accept(get(name));
        }
    }

    /** Hands the value on when the field was sent at all, blank or not (a blank clears it). */
    void ifSent(String name, Consumer<String> set) {
        if (has(name)) {
            set.accept(get(name));
        }
    }

    /** The trimmed value; refuses when it is absent, blank or "null" (what the app sends for an unset id). */
    String need(String name) {
        String v = get(name);
        if (v.isEmpty() || v.equals("null")) {
            throw new Refusal("The field " + name + " is required");
        }
        return v;
    }

    /** A required whole number (an id). */
    int needInt(String name) {
        String v = need(name);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal("The field " + name + " must be a number");
        }
    }

    /** An optional whole number: null when absent, blank or "0"/"null". */
    Integer optInt(String name) {
        String v = get(name);
        if (v.isEmpty() || v.equals("0") || v.equalsIgnoreCase("null")) {
            return null;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal("The field " + name + " must be a number");
        }
    }

    /** An optional decimal number: null when absent or blank. */
    Double optDouble(String name) {
        String v = get(name);
        if (v.isEmpty() || v.equalsIgnoreCase("null")) {
            return null;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Refusal("The field " + name + " must be a number");
        }
    }

    List<Upload> files(String name) {
        return uploads.getOrDefault(name, List.of());
    }
}
