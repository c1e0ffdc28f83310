// Stand-in for the server API: the plug-in's base class; the stand-in server sets its name, folder and commands.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    public String name;
    public Path dataFolder;
    public final Map<String, Command> commands = new HashMap<>();
    private Config config;

    private interface FileAction {
        void run() throws IOException;
    }

    private static void io(FileAction action) {
        try {
            action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    public Logger getLogger() { return Logger.getLogger(name); }

    public Command getCommand(String name) { return commands.get(name); }

    private Path configFile() { return dataFolder.resolve("config.yml"); }

    public void saveDefaultConfig() {
        if (Files.exists(configFile())) return;
        io(() -> {
            Files.createDirectories(dataFolder);
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(in, configFile());
            }
        });
    }

    public Config getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Loads the file alone and throws if it is missing; Bukkit's reloadConfig attaches the jar's
     * config.yml as defaults and gives an empty config for a missing file.
     */
    public void reloadConfig() { io(() -> config = new Config(new Yaml().load(Files.readString(configFile())))); }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        io(() -> Files.writeString(configFile(), new Yaml(options).dump(getConfig().root)));
    }
}
