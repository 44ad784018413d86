package com.cyranor.spigotmc.cyranor.commands.builder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that runs the command entry with this hook id in commands.yml. The method takes
 * the sender (CommandSender or Player) and then one String for each argument of the entry.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandHookExecutor {
    String value();
}
