package com.dordevex;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class RandomTeleportPlugin extends JavaPlugin {

    private RtpCommand rtpCommand;

    @Override
    public void onEnable() {
        // Create default config if it doesn't exist
        saveDefaultConfig();

        // Register command and tab completer
        rtpCommand = new RtpCommand(this); // Initialize RtpCommand
        // requireNonNull fails enabling at once if "rtp" is not declared in plugin.yml, instead of
        // a later NullPointerException.
        Objects.requireNonNull(getCommand("rtp")).setExecutor(rtpCommand);
        Objects.requireNonNull(getCommand("rtp")).setTabCompleter(rtpCommand);

        getLogger().info("RandomTeleport plugin has been enabled!");
        // Adds only the movement-cancel message when it is absent, so an existing config keeps its
        // other edits; saveConfig writes the added key back to disk.
        if (getConfig().getString("messages.teleport_cancelled_movement") == null) {
            getConfig().set("messages.teleport_cancelled_movement", "&c&lRTP &8» &cTeleportation cancelled because you moved!");
            saveConfig();
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("RandomTeleport plugin has been disabled!");
    }

    /**
     * Gets a message from the config, applies placeholders, and translates color codes.
     *
     * @param path The path to the message in the config.yml.
     * @param placeholders A map of placeholders to replace.
     * @return The formatted, colored message.
     */
    public String getColoredMessage(String path, Map<String, String> placeholders) {
        // A missing path yields a visible text naming the path, never null. Placeholders are
        // replaced as plain text before '&' codes are translated, so codes inside values get
        // colored too.
        String message = getConfig().getString("messages." + path, "&cMessage not found at path: messages." + path);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace(entry.getKey(), entry.getValue());
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public String getColoredMessage(String path) {
        return getColoredMessage(path, Collections.emptyMap());
    }

    public void reloadPluginConfig() {
        // RtpCommand reads its settings on every command, so reloaded values apply from the next
        // /rtp.
        reloadConfig();
        getLogger().info("RandomTeleport plugin configuration reloaded.");
    }
}
