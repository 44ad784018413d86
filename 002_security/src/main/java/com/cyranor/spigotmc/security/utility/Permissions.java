/*
 * Maps each permission constant to its permission node string, which get returns for permission
 * checks.
 */
package com.cyranor.spigotmc.security.utility;

public enum Permissions
{
    CONTAINER_BYPASS("security.container.bypass.others"),
    BUILD_SETTING_BYPASS("security.container.bypass.lock"),
    ARCHIVE("security.container.command.archive"),
    ARCHIVE_SELF("security.container.command.archive.self"),
    VIEW_TRUSTED_OTHER("security.container.view.trusted.other");

    private final String value;

    Permissions(final String value)
    {
        this.value = value;
    }

    /**
     * Returns the node string passed to the constructor, unchanged.
     */
    public String get()
    {
        return value;
    }
}
