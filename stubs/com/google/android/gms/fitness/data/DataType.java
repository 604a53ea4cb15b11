package com.google.android.gms.fitness.data;

/**
 * Stand-in for the fitness library's DataType: a data type with the OAuth scopes that read and write
 * it (p() and q(), as the callers name them).
 */
public final class DataType {
    private final String name;
    private final String readScope;
    private final String writeScope;

    public DataType(String name, String readScope, String writeScope) {
        this.name = name;
        this.readScope = readScope;
        this.writeScope = writeScope;
    }

    public String p() {
        return readScope;
    }

    public String q() {
        return writeScope;
    }
}
