/*
 * A Bukkit plugin that handles the rtp command by teleporting a player to a random spot in a
 * square around the spawn of a target world, which is chosen by configuration for the player's
 * current world. After a teleport it cancels every kind of damage to that player for a set window.
 * tpTimes holds the teleport stamps for that window and survives restarts through data.yml:
 * onEnable loads it and onDisable writes it back. cooldowns only lives in memory. Messages come
 * from the config's messages section, with an optional prefix in front.
 */
package net.seldedor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class RandomTP extends JavaPlugin implements Listener {

    /**
     * Maps a player UUID to the millisecond time of their last teleport. An entry is dropped at
     * the first damage event after the window ends.
     */
    private Map<UUID,Long> tpTimes = new HashMap<>();
    /**
     * Maps a player UUID to the millisecond time of their last rtp. It is never saved, so
     * cooldowns reset on restart.
     */
    private Map<UUID,Long> cooldowns = new HashMap<>();
    private File dataFile;
    private FileConfiguration dataConfig;
    private Map<String,String> messages = new HashMap<>();

    /**
     * Half the width of the teleport square, in blocks, measured from the world spawn.
     */
    int boundaries;


    @Override
    public void onEnable(){
        saveDefaultConfig();
        this.dataFile = new File(getDataFolder(), "data.yml");
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        try{
            if(!dataFile.exists()){
                dataFile.createNewFile();
            }
            dataConfig.load(dataFile);
        } catch (IOException | InvalidConfigurationException e){ e.printStackTrace(); dataFile = null; }
        if(dataConfig.isSet("times")){
            for(String str : dataConfig.getConfigurationSection("times").getKeys(false)){
                // Each key under times must be a UUID string, or UUID.fromString throws and
                // enabling fails.
                tpTimes.put(UUID.fromString(str), dataConfig.getLong("times." + str));
            }
        }
        // The config must have a messages section, because getConfigurationSection returns null
        // when it is missing.
        for(String s : getConfig().getConfigurationSection("messages").getKeys(false)){
            messages.put(s, getConfig().getString("messages."+s));
        }
        getServer().getPluginManager().registerEvents(this, this);
        boundaries = getConfig().getInt("boundaries");
        getCommand("rtp").setExecutor(this);
    }


    @Override
    public void onDisable(){
        reloadConfig();
        // Only present entries are written. Expired ones were already set to null in dataConfig by
        // onPlayerDmg, so they drop out of the saved file.
        for(UUID uuid : tpTimes.keySet()){ dataConfig.set("times." + uuid, tpTimes.get(uuid)); }
        try{ if(dataFile != null) dataConfig.save(dataFile); } catch(IOException e){ e.printStackTrace(); }
    }


    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        if(cmd.getName().equalsIgnoreCase("rtp")){
            if(!(sender instanceof Player)){
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "Nub, this is for players only!"));
                return true;
            }
            if(args.length > 0 && args[0].equalsIgnoreCase("reload")){
                if(!sender.hasPermission("rtp.reload")){
                    if(messages.containsKey("reload-no-perm")){
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getPrefix() + messages.get("reload-no-perm")));
                    }
                    return true;
                }
                reload();
                if(messages.containsKey("reloaded")){
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getPrefix() + messages.get("reloaded")));
                }
                return true;
            } else {
                if(!sender.hasPermission("rtp.teleport")){
                    if(messages.containsKey("rtp-no-perm")){
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getPrefix() + messages.get("rtp-no-perm")));
                    }
                    // Unlike the other branches this returns false, so Bukkit also shows the
                    // command's usage text.
                    return false;
                }
                if(cooldowns.containsKey(((Player) sender).getUniqueId())){
                    // Example: cooldown 30 and last use 12,500 ms ago gives 12,500 <= 30,000, so
                    // the command is blocked. The time left is 17,500 ms, shown as 17 because
                    // integer division cuts off the fraction.
                    if(System.currentTimeMillis() - cooldowns.get(((Player) sender).getUniqueId()) <= getConfig().getInt("cooldown") * 1000){
                        long time = (getConfig().getInt("cooldown") * 1000) -
                                (System.currentTimeMillis() - cooldowns.get(((Player) sender).getUniqueId()));
                        if(messages.containsKey("cooldown")){
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    getPrefix() + messages.get("cooldown").replace("%cooldown%", (time/1000) + "")));
                        }
                        return true;
                    }
                    // An expired entry is removed here, and a new one is added after the teleport.
                    cooldowns.remove(((Player) sender).getUniqueId());
                }
                // "worlds.<current world>" names the target world. If it is missing, empty or not
                // loaded, rtp is disabled in this world.
                if(getConfig().getString("worlds." + ((Player) sender).getWorld().getName()) == null ||
                        getConfig().getString("worlds." + ((Player) sender).getWorld().getName()).equalsIgnoreCase("") ||
                        getServer().getWorld(getConfig().getString("worlds." + ((Player) sender).getWorld().getName())) == null){
                    if(messages.containsKey("no-rtp-in-world")){
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                getPrefix() + messages.get("no-rtp-in-world")));
                    }
                    return true;
                }
                ((Player) sender).teleport(findGoodLocation(getServer().getWorld(getConfig().getString("worlds." +
                        ((Player) sender).getWorld().getName()))));
                // The teleport stamp starts fall protection and the cooldown stamp starts the
                // wait. Both are set only after teleport has been called.
                tpTimes.put(((Player) sender).getUniqueId(), System.currentTimeMillis());
                cooldowns.put(((Player) sender).getUniqueId(), System.currentTimeMillis());
                // The %world% value is read after the teleport, so it names the world the player
                // is in at that point.
                if(messages.containsKey("teleport-msg")){
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getPrefix() +
                            messages.get("teleport-msg").replace("%world%", ((Player) sender).getWorld().getName())));
                }
            }
        }
        return true;
    }


    public Location findGoodLocation(World w){
        // Example: spawn x 100.7 and boundaries 50 give maxX 150.7 and minX 50.7. The int casts
        // cut these to 150 and 50, so nextInt(101) + 50 picks from 50 to 150 inclusive. With
        // boundaries 0 the result is the spawn block.
        double maxX = w.getSpawnLocation().getX() + boundaries;
        double minX = w.getSpawnLocation().getX() - boundaries;
        double maxZ = w.getSpawnLocation().getZ() + boundaries;
        double minZ = w.getSpawnLocation().getZ() - boundaries;
        Random r = new Random();
        int currentX = r.nextInt(((int) maxX + 1) - (int) minX) + (int) minX;
        int currentZ = r.nextInt(((int) maxZ + 1) - (int) minZ) + (int) minZ;
        // Y is fixed at 255, so the player drops from there, and onPlayerDmg covers that fall.
        return new Location(w, currentX, 255, currentZ);
    }


    @EventHandler
    public void onPlayerDmg(EntityDamageEvent e){
        if(e.getEntity() instanceof Player){
            if(tpTimes.containsKey(e.getEntity().getUniqueId())){
                // Once the window has passed, the stamp is cleared from both the map and
                // dataConfig, and this damage is not cancelled.
                if(System.currentTimeMillis() - tpTimes.get(e.getEntity().getUniqueId()) > getConfig().getInt("fall-protection-time") * 1000){
                    tpTimes.remove(e.getEntity().getUniqueId());
                    dataConfig.set("times." + e.getEntity().getUniqueId(), null);
                    return;
                }
                // Example: a 10 second window with a teleport 3,200 ms ago leaves 6,800 ms, shown
                // as 6.
                long time = (getConfig().getInt("fall-protection-time") * 1000) -
                        (System.currentTimeMillis() - tpTimes.get(e.getEntity().getUniqueId()));
                if(messages.containsKey("fall-damage-prevented")){
                    e.getEntity().sendMessage(ChatColor.translateAlternateColorCodes('&',
                            getPrefix() + messages.get("fall-damage-prevented").replace("%time_left%", (time/1000) + "")));
                }
                e.setCancelled(true);
            }
        }
    }


    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        // A player who rejoins with a stamp, including one loaded from data.yml, gets a full new
        // protection window counted from the time they join.
        if(tpTimes.containsKey(e.getPlayer().getUniqueId())){
            tpTimes.put(e.getPlayer().getUniqueId(), System.currentTimeMillis());
        }
    }


    /**
     * This re-reads the messages and boundaries. Removed message keys leave the map.
     */
    public void reload(){
        // Only the config-driven fields change here. tpTimes, cooldowns and data.yml are left as
        // they are.
        reloadConfig();
        messages.clear();
        boundaries = getConfig().getInt("boundaries");
        for(String s : getConfig().getConfigurationSection("messages").getKeys(false)){
            messages.put(s, getConfig().getString("messages."+s));
        }
    }


    public String getPrefix(){
        if(messages.containsKey("prefix")){
            return messages.get("prefix");
        }
        // With no prefix key, messages are sent with nothing in front of them.
        return "";
    }
}
