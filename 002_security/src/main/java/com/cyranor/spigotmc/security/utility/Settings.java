package com.cyranor.spigotmc.security.utility;

import com.cyranor.spigotmc.security.Main;

import java.util.List;

/**
 * Each constant reads one path of config.yml.
 */
public enum Settings
{
    DEBUG("debug"),
    MYSQL("mysql"),
    DATABASE_DATABASE("database.database"),
    DATABASE_HOST("database.host"),
    DATABASE_USERNAME("database.username"),
    DATABASE_PASSWORD("database.password"),
    DATABASE_PORT("database.port"),
    CONTAINER_BUILD_SETTING("container.build_setting"),
    CONTAINER_BLOCK_WORLDS("container.block_worlds"),
    CONTAINER_LOCK_COST_ENABLED("container.lock_cost.enabled"),
    CONTAINER_LOCK_COST_COST("container.lock_cost.cost"),
    CONTAINER_TRUST_ALLOW("container.trust.allow"),
    CONTAINER_TRUST_LIMIT("container.trust.limit"),
    ITEMBANK_ON_JOIN("itembank.on_join");

    private final String path;

    Settings(final String path)
    {
        this.path = path;
    }

    public boolean getBoolean()
    {
        return Main.config.getBoolean(path);
    }

    public String getString()
    {
        return Main.config.getString(path);
    }

    public int getInt()
    {
        return Main.config.getInt(path);
    }

    public List<String> getList()
    {
        return Main.config.getList(path);
    }

    /**
     * Where containers may be locked: anywhere, where the player can build (ProtectionLib), in
     * towns or in the wilderness (Towny), or in towns or the wilderness where the player can build.
     */
    public enum BuildSetting
    {
        EVERYWHERE,
        CAN_BUILD,
        TOWNY_TOWNS,
        TOWNY_WILD,
        TOWNY_TOWNS_CAN_BUILD,
        TOWNY_WILD_CAN_BUILD
    }
}
