package com.cyranor.spigotmc.cyranor.database;

/**
 * Column types for createTable. PRIMARY_KEY starts with a space, so it is joined right after a type.
 */
public enum DatabaseValues {

    VARCHAR("VARCHAR(%d)"),
    INT_LIMITED("INT(%d)"),
    PRIMARY_KEY(" PRIMARY KEY"),
    LONGTEXT("LONGTEXT");

    private final String format;

    DatabaseValues(String format) {
        this.format = format;
    }

    /**
     * @param values    Sizes that the type takes
     * @return          The SQL of the type
     */
    public String get(Object... values) {
        return String.format(format, values);
    }
}
