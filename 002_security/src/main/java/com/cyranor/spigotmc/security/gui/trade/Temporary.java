/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyranor.spigotmc.security.gui.trade;

public class Temporary {
}
