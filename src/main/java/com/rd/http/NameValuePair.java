package com.rd.http;

/**
 * One request parameter: a form or JSON field, or for a file upload the field name and the
 * local file path.
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
