/*
 * Handles the rtp command: a reload subcommand, then for players a permission check, one pending
 * request per player, a cooldown, and a countdown that ticks once per second and cancels if the
 * player leaves, moves or changes world. When the countdown ends, a random column in range but
 * outside the minimum-distance square is scanned down for solid ground, and the player is sent
 * there. The two UUID-keyed maps are the shared state: rtpTasks blocks duplicate requests while a
 * countdown runs, and cooldowns is written only after a successful teleport.
 */
package com.dordevex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class RtpCommand implements CommandExecutor, TabCompleter {

    private final RandomTeleportPlugin plugin;
    /**
     * End time of each player's cooldown in epoch milliseconds; an expired entry is removed the
     * next time that player runs the command.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Pending countdown task per player; an entry exists from scheduling until the countdown is
     * cancelled or the search starts.
     */
    private final HashMap<UUID, BukkitTask> rtpTasks = new HashMap<>();

    /**
     * Rejected as the ground block and as the feet or head block of a target.
     */
    private static final Set<Material> DANGEROUS_BLOCKS = new HashSet<>(Arrays.asList(
            Material.LAVA, Material.FIRE, Material.CACTUS, Material.MAGMA_BLOCK,
            Material.SWEET_BERRY_BUSH, Material.POWDER_SNOW, Material.VOID_AIR,
            Material.COBWEB, Material.TNT, Material.END_PORTAL_FRAME, Material.END_PORTAL
    ));

    public RtpCommand(RandomTeleportPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Checked before the player test, so a non-player sender such as the console can reload
        // too.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("randomteleport.reload")) {
                sender.sendMessage(plugin.getColoredMessage("no_permission"));
                return true;
            }
            plugin.reloadPluginConfig();
            sender.sendMessage(plugin.getColoredMessage("plugin_reloaded"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getColoredMessage("player_only"));
            return true;
        }

        if (!player.hasPermission("randomteleport.rtp")) {
            player.sendMessage(plugin.getColoredMessage("no_permission"));
            return true;
        }

        if (rtpTasks.containsKey(player.getUniqueId())) {
            player.sendMessage(plugin.getColoredMessage("teleporting_already"));
            return true;
        }

        // Seconds from config turned into milliseconds: the default 20 gives 20000.
        final long cooldownDuration = plugin.getConfig().getLong("cooldown_seconds", 20) * 1000L;
        if (cooldowns.containsKey(player.getUniqueId())) {
            long timeLeftMillis = cooldowns.get(player.getUniqueId()) - System.currentTimeMillis();
            if (timeLeftMillis > 0) {
                // toSeconds truncates, so adding 999 ms rounds up: 1500 ms left shows 2, 2000 ms shows 2.
                long timeLeftSeconds = TimeUnit.MILLISECONDS.toSeconds(timeLeftMillis + 999);
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("%time_left%", String.valueOf(timeLeftSeconds));
                player.sendMessage(plugin.getColoredMessage("on_cooldown", placeholders));
                return true;
            } else {
                cooldowns.remove(player.getUniqueId());
            }
        }

        final int delaySeconds = plugin.getConfig().getInt("teleport_delay_seconds", 5);
        final int range = plugin.getConfig().getInt("teleport_range", 10000);
        final int minDistance = plugin.getConfig().getInt("teleport_min_distance", 1000);
        final UUID playerUUID = player.getUniqueId();
        // Snapshot taken once; each countdown tick compares the live position against it.
        final Location startLocation = player.getLocation();

        Map<String, String> initialPlaceholders = new HashMap<>();
        initialPlaceholders.put("%delay%", String.valueOf(delaySeconds));
        player.sendMessage(plugin.getColoredMessage("teleporting_initial", initialPlaceholders));

        // First run comes 20 ticks (about one second) after scheduling, then every 20 ticks. With
        // a delay of 5 the runs see 5, 4, 3, 2, 1 and then 0, so the search starts about six
        // seconds after the command.
        BukkitTask task = new BukkitRunnable() {
            private int timeLeft = delaySeconds;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancelRtp(playerUUID);
                    return;
                }

                // Squared distance over 0.1 is about 0.32 blocks. Turning the head does not change
                // position, so looking around does not cancel; changing world does.
                if (!startLocation.getWorld().equals(player.getWorld()) || startLocation.distanceSquared(player.getLocation()) > 0.1) {
                    player.sendMessage(plugin.getColoredMessage("teleport_cancelled_movement"));
                    cancelRtp(playerUUID);
                    return;
                }

                // cancel() stops this timer only; the map entry is dropped by startLocationSearch
                // so a later request is accepted.
                if (timeLeft <= 0) {
                    cancel();

                    player.sendMessage(plugin.getColoredMessage("teleporting_search"));
                    startLocationSearch(player, playerUUID, cooldownDuration, range, minDistance);

                } else {
                    // Announces each of the last five seconds plus every multiple of five above
                    // that: a delay of 12 sends messages at 10, 5, 4, 3, 2 and 1.
                    if (timeLeft <= 5 || timeLeft % 5 == 0) {
                        Map<String, String> countdownPlaceholders = new HashMap<>();
                        countdownPlaceholders.put("%time_left%", String.valueOf(timeLeft));
                        player.sendMessage(plugin.getColoredMessage("teleporting_countdown", countdownPlaceholders));
                    }
                }
                timeLeft--;
            }
        }.runTaskTimer(plugin, 20L, 20L);

        rtpTasks.put(playerUUID, task);
        return true;
    }

    /**
     * Removes the pending entry first, then schedules the search as a task, which in turn
     * schedules the teleport as another task. A null result sends the failure message and sets no
     * cooldown.
     */
    private void startLocationSearch(Player player, UUID playerUUID, long cooldownDuration, int range, int minDistance) {
        rtpTasks.remove(playerUUID);
        new BukkitRunnable() {
            @Override
            public void run() {
                final Location safeLocation = findSafeTeleportLocation(player.getWorld(), range, minDistance);

                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (safeLocation != null && player.isOnline()) {
                        // Loads the target chunk, generating it if needed, before teleporting into
                        // it.
                        int chunkX = safeLocation.getChunk().getX();
                        int chunkZ = safeLocation.getChunk().getZ();
                        safeLocation.getWorld().loadChunk(chunkX, chunkZ, true);

                        player.teleport(safeLocation);
                        player.sendMessage(plugin.getColoredMessage("teleported_successfully"));
                        // The cooldown starts at the moment of teleport, so a failed search leaves
                        // the player free to try again at once.
                        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + cooldownDuration);

                    } else if (player.isOnline()) {
                        player.sendMessage(plugin.getColoredMessage("teleport_failed"));
                    }
                });
            }
        }.runTask(plugin);
    }

    /**
     * Does nothing when the player has no pending task.
     */
    private void cancelRtp(UUID playerUUID) {
        if (rtpTasks.containsKey(playerUUID)) {
            rtpTasks.get(playerUUID).cancel();
            rtpTasks.remove(playerUUID);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            String input = args[0].toLowerCase();
            // An empty argument matches any prefix, so "reload" is offered to permitted senders
            // before they type anything.
            if ("reload".startsWith(input) && sender.hasPermission("randomteleport.reload")) {
                completions.add("reload");
            }
            return completions;
        }
        return Collections.emptyList();
    }

    /**
     * Tries up to 50 random columns with x and z each drawn from -range to range inclusive; range
     * must be at least 0 or nextInt throws. Returns null when every attempt fails.
     */
    private Location findSafeTeleportLocation(World world, int range, int minDistance) {
        int attempts = 0;
        final int MAX_ATTEMPTS = 50;

        while (attempts < MAX_ATTEMPTS) {
            attempts++;
            int x = ThreadLocalRandom.current().nextInt(-range, range + 1);
            int z = ThreadLocalRandom.current().nextInt(-range, range + 1);
            // Rejects only columns inside the square where both axes are below minDistance: with
            // 1000, (500, 1500) passes and (500, -900) is skipped. If range is below minDistance
            // every draw is skipped and the result is null.
            if (Math.abs(x) < minDistance && Math.abs(z) < minDistance) {
                continue;
            }
            Block highestBlock = world.getHighestBlockAt(x, z);
            Block groundBlock = null;
            // Walks down from the highest block; the first solid, non-dangerous block becomes the
            // ground, but a liquid met first ends the scan, so water or lava surfaces reject the
            // column. The loop never checks the minimum height itself.
            for (int y = highestBlock.getY(); y > world.getMinHeight(); y--) {
                Block currentBlock = world.getBlockAt(x, y, z);
                if (currentBlock.getType().isSolid() && !DANGEROUS_BLOCKS.contains(currentBlock.getType()) && !currentBlock.isLiquid()) {
                    groundBlock = currentBlock;
                    break;
                }
                else if (currentBlock.isLiquid()) {
                    groundBlock = null;
                    break;
                }
            }
            if (groundBlock != null) {
                // Centre of the block, one above the ground block, so the player stands on it.
                Location potentialLoc = groundBlock.getLocation().add(0.5, 1, 0.5);
                if (isLocationSafe(potentialLoc)) {
                    return potentialLoc;
                }
            }
        }
        return null;
    }

    private boolean isLocationSafe(Location loc) {
        World world = loc.getWorld();
        if (world == null) return false;
        // Keeps the feet at least two above the bottom and below the top layer, so the ground and
        // head blocks stay inside the world.
        if (loc.getY() < world.getMinHeight() + 2 || loc.getY() >= world.getMaxHeight() - 1) {
            return false;
        }
        Block feetBlock = loc.getBlock();
        Block groundBlock = feetBlock.getRelative(BlockFace.DOWN);
        Block headBlock = feetBlock.getRelative(BlockFace.UP);

        if (!groundBlock.getType().isSolid()) {
            return false;
        }

        if (DANGEROUS_BLOCKS.contains(groundBlock.getType()) || groundBlock.isLiquid()) {
            return false;
        }

        if (DANGEROUS_BLOCKS.contains(feetBlock.getType()) || DANGEROUS_BLOCKS.contains(headBlock.getType())) {
            return false;
        }

        if (feetBlock.isLiquid() || headBlock.isLiquid()) {
            return false;
        }

        // Feet and head must both be empty blocks, giving the player two blocks of clear space.
        return feetBlock.isEmpty() && headBlock.isEmpty();
    }
}
