/*
 * Maps each message constant to a dotted key in the language file and renders it for a player.
 * Both get methods look the key up through Main's language manager and replace {prefix} with the
 * raw PREFIX text. They then pass the result to MessageUtility.colorizeMessage with the player;
 * the varargs form first runs String.format over the text.
 */
package com.cyranor.spigotmc.security.utility;

import com.cyranor.spigotmc.cyranor.utility.MessageUtility;
import com.cyranor.spigotmc.security.Main;

import org.bukkit.entity.Player;

public enum Messages {
    /* Plugin Messages */
    PREFIX("plugin.prefix"),
    RELOADED("plugin.reloaded"),
    /* General no */
    NO_PERMISSION("general_no.permission"),
    NO_MONEY("general_no.money"),
    NO_BUILD("general_no.build"),
    NO_INVENTORY_SPACE("general_no.inventory_space"),
    /* Player clicked */
    CLICK_TO_TRUST("containers.click_to.trust"),
    CLICK_TO_UNTRUST("containers.click_to.untrust"),
    CLICK_TO_LOCK("containers.click_to.lock"),
    CLICK_TO_UNLOCK("containers.click_to.unlock"),
    CLICK_TO_INFO("containers.click_to.info"),
    CLICK_TO_ARCHIVE("containers.click_to.archive"),
    /* Locking, unlocking, archiving */
    LOCKED_CONTAINER("containers.successfully.locked"),
    UNLOCKED_CONTAINER("containers.successfully.unlocked"),
    ARCHIVED_CONTAINER("containers.successfully.archived"),
    /* Already */
    ALREADY_IN_QUEUE("containers.already.in_queue"),
    ALREADY_LOCKED("containers.already.locked"),
    ALREADY_TRUSTED("containers.already.trusted"),
    /* Not */
    NOT_TRUSTED("containers.not.trusted"),
    NOT_A_CONTAINER("containers.not.a_container"),
    NOT_LOCKED("containers.not.locked"),
    IS_NOT_PLAYER("containers.not.a_player"),
    ALLOWED_WORLD("containers.not.allowed_world"),
    NOT_IN_QUEUE("containers.not.in_queue"),
    NOT_ARCHIVED("containers.not.archived"),
    NOT_IN_QUEUE_ANYMORE("containers.not.in_queue_anymore"),
    TRUSTED_USER("containers.user.trusted"),
    UNTRUSTED_USER("containers.user.untrusted"),
    /* No */
    NO_TRUST("containers.containers_no.trust"),
    NO_TRUST_SELF("containers.containers_no.trust_self"),
    /* Container info */
    INFO_NOT_LOCKED("containers.info.not_locked"),
    INFO_LOCKED_BY("containers.info.locked_by"),
    INFO_LOCKED_WITH_TRUSTED("containers.info.locked_with_trusted"),
    YOU("containers.info.you"),
    AND("containers.info.and"),
    /* Container Archive */
    ARCHIVE_ARE_YOU_SURE("containers.archive.are_you_sure"),
    ARCHIVE_FRAME("containers.archive.frame"),
    ARCHIVE_MIDDLE("containers.archive.middle"),
    ARCHIVE_ACCEPT("containers.archive.accept"),
    ARCHIVE_ACCEPT_HOVER("containers.archive.accept_hover"),
    ARCHIVE_CANCEL("containers.archive.cancel"),
    ARCHIVE_CANCEL_HOVER("containers.archive.cancel_hover"),
    /* Other */
    MAX_TRUSTED("containers.max_trusted"),
    LOCKED_BY_OTHER("containers.locked_by_other"),
    LOCK_EXTENDED("lock_extended"),
    MONEY_TAKEN("money_taken"),
    /* Itembank */
    ITEMBANK_ON_JOIN_MESSAGE("itembank.on_join.message"),
    ITEMBANK_ON_JOIN_ITEM("itembank.on_join.item"),
    ITEMBANK_ON_JOIN_ITEMS_PLURAL("itembank.on_join.items"),
    ITEMBANK_GUI_TITLE("itembank.gui.title"),
    ITEMBANK_GUI_CLICK_TO_CLAIM("itembank.gui.click_to_claim"),
    ITEMBANK_COUNT("itembank.count");

    /**
     * Key into the language manager, fixed for each constant.
     */
    private final String path;

    Messages(String path) {
        this.path = path;
    }

    /**
     * Returns the looked-up text without prefix substitution or coloring. The prefix is therefore
     * inserted as stored and colored once along with the whole message.
     */
    private String getRaw() {
        return Main.getLanguageManager().getString(path);
    }

    /**
     * A call with only a player resolves to this overload rather than the varargs one. Its text
     * skips String.format, so a literal percent sign is kept.
     */
    public String get(Player player) {
        return MessageUtility.colorizeMessage(player, Main.getLanguageManager().getString(path).replace("{prefix}", Messages.PREFIX.getRaw()));
    }

    /**
     * Arguments fill the text's format specifiers in order, so "%s items" with 3 gives "3 items".
     * A specifier without a matching argument throws, extra arguments are ignored, and a literal
     * percent sign must be written as %%.
     */
    public String get(Player player, Object... args) {
        return MessageUtility.colorizeMessage(player, String.format(Main.getLanguageManager().getString(path).replace("{prefix}", Messages.PREFIX.getRaw()), args));
    }
}
