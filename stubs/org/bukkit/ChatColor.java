package org.bukkit;

/** Stand-in for Bukkit's ChatColor. */
public final class ChatColor {

    public static String translateAlternateColorCodes(char altColorChar, String text){
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length - 1; i++){
            // Only lowercase codes convert here; Bukkit also accepts uppercase codes.
            if(chars[i] == altColorChar && "0123456789abcdefklmnor".indexOf(chars[i + 1]) >= 0){
                chars[i] = '\u00a7';
            }
        }
        return new String(chars);
    }
}
