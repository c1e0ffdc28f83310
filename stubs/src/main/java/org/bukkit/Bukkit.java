// Stand-in for the server and its scheduler: one flat world, the console, players and the plug-in that
// plugin.yml names. main takes the plug-in's jar, reads console lines from standard input, ticks 20 times a second.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Bukkit {
    private static Bukkit server;
    public final World world = new World();
    public final CommandSender console = new CommandSender("Console", null);
    public final Map<String, Player> players = new HashMap<>();
    public final JavaPlugin plugin;
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private long tick;

    /** Reads plugin.yml through the loader, creates the plug-in's main class and enables it. */
    public Bukkit(Path pluginsFolder, ClassLoader loader) throws Exception {
        server = this;
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugin.dataFolder = pluginsFolder.resolve(plugin.name);
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> plugin.commands.put(name, new Command()));
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((permission, entry) -> {
            // Only default: true grants a permission to joined players; Bukkit also accepts op and
            // not op there, which this ignores.
            if (Boolean.TRUE.equals(entry.get("default"))) defaultPermissions.add(permission);
        });
        plugin.onEnable();
    }

    /**
     * Returns the server object itself as scheduler, where Bukkit returns a separate
     * BukkitScheduler.
     */
    public static Bukkit getScheduler() { return server; }

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, tick + delay, period);
        tasks.add(task);
        return task;
    }

    public void runTask(JavaPlugin plugin, Runnable runnable) { schedule(runnable, 1, 0); }

    /** Runs the tasks that are due. */
    public void tick() {
        tick++;
        for (BukkitTask task : tasks) {
            if (!task.cancelled && task.nextTick <= tick) {
                task.nextTick += task.period;
                task.cancelled = task.period == 0;
                task.runnable.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** Runs one console line; false once the server stops. */
    public boolean line(String line) {
        String[] words = line.split(" ");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            case "join" -> players.put(words[1], new Player(words[1], words.length < 3 ? defaultPermissions
                    : words[2].equals("op") ? null : Set.of(), new Location(world, 0.5, 65, 0.5)));
            case "quit" -> players.remove(words[1]).online = false;
            case "move" -> player.teleport(player.getLocation().add(Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "where" -> System.out.println(words[1] + " at " + player.getLocation() + " on "
                    + player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType());
            case "tab" -> System.out.println(run(player, line.split(" ", 3)[2], true));
            default -> {
                if (players.containsKey(words[0])) run(players.get(words[0]), line.substring(words[0].length() + 1), false);
                else run(console, line, false);
            }
        }
        return true;
    }

    /** Runs the command that the text names (a leading '/' aside), or with tab asks its completer. */
    public Object run(CommandSender sender, String text, boolean tab) {
        String[] words = text.replaceFirst("^/", "").split(" ", -1);
        Command command = plugin.getCommand(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return null;
        }
        // The executor's boolean is ignored and command permissions are not checked; Bukkit checks
        // them and sends the usage text when onCommand returns false.
        return tab ? command.completer.onTabComplete(sender, command, words[0], args)
                : command.executor.onCommand(sender, command, words[0], args);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Bukkit server = new Bukkit(Path.of("plugins"), new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) if (!server.line(line)) return;
            server.tick();
            Thread.sleep(50);
        }
    }
}
