/*
 * Drives the RandomTeleport plug-in end to end through a Bukkit object built in a fresh temporary
 * folder: console lines join players and type commands, and tick advances scheduled tasks by one
 * twentieth of a second. Each test reads the messages a sender received and compares them with
 * texts built by the plug-in's own getColoredMessage, so the assertions follow whatever wording
 * config.yml holds. The server field stays null until the first join creates it, so tests that
 * touch server.plugin join a player first.
 */
package com.dordevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomTeleportTest {

    /**
     * JUnit gives each test its own folder, used as the plugins folder, so no config.yml carries
     * over from one test to the next.
     */
    @TempDir
    Path dir;
    Bukkit server;

    /**
     * The first word is the player's name; a second word of op grants every permission, any other
     * second word, as in "Alex none", grants none, and no second word gives the permissions
     * plugin.yml marks as default.
     */
    private Player join(String line) throws Exception {
        if (server == null) server = new Bukkit(dir, getClass().getClassLoader());
        server.line("join " + line);
        return server.players.get(line.split(" ")[0]);
    }

    /**
     * Twenty ticks make one second, so seconds(7) runs 140 ticks.
     */
    private void seconds(int seconds) {
        for (int i = 0; i < 20 * seconds; i++) server.tick();
    }

    /**
     * Takes at most one placeholder pair: ("%delay%", 5) gives the map %delay% to "5", and any
     * further arguments are ignored.
     */
    private String msg(String key, Object... placeholder) {
        Map<String, String> map = placeholder.length == 0 ? Map.of() : Map.of((String) placeholder[0], "" + placeholder[1]);
        return ((RandomTeleportPlugin) server.plugin).getColoredMessage(key, map);
    }

    private static String last(CommandSender sender) {
        return sender.messages.get(sender.messages.size() - 1);
    }

    /**
     * Waits only 40 ticks, so callers set teleport_delay_seconds to 0 first; only the last message
     * is returned, which is what tells a failure from a success.
     */
    private String rtp(Player player) {
        server.line(player.name + " /rtp");
        seconds(2);
        return last(player);
    }

    /**
     * Builds the full message list of one successful teleport: countdown(5, 5, 4, 3, 2, 1) gives
     * the initial notice with %delay% 5, five countdown lines, then the search notice and the
     * success notice.
     */
    private List<String> countdown(int delay, int... shown) {
        List<String> expected = new ArrayList<>(List.of(msg("teleporting_initial", "%delay%", delay)));
        for (int n : shown) expected.add(msg("teleporting_countdown", "%time_left%", n));
        expected.addAll(List.of(msg("teleporting_search"), msg("teleported_successfully")));
        return expected;
    }

    @Test
    void enableWritesConfigOnceAddsCancelMessageAndLogs() throws Exception {
        List<String> log = new ArrayList<>();
        Logger logger = Logger.getLogger("RandomTeleport");
        // List add returns true here, so the filter rejects every record: messages are collected
        // into log without being printed.
        logger.setFilter(record -> !log.add(record.getMessage()));
        Path config = dir.resolve("RandomTeleport/config.yml");
        // The first server writes the default config.yml, and stop runs onDisable, which gives the
        // second log line.
        new Bukkit(dir, getClass().getClassLoader()).line("stop");
        assertTrue(Files.readString(config).contains("teleport_cancelled_movement"));
        assertEquals(List.of("RandomTeleport plugin has been enabled!", "RandomTeleport plugin has been disabled!"), log);
        // This partial config keeps two custom values and lacks the cancel message; enabling again
        // must keep both values and put the missing key back with its default text.
        Files.writeString(config, "cooldown_seconds: 7\nmessages:\n  no_permission: x\n");
        new Bukkit(dir, getClass().getClassLoader());
        String text = Files.readString(config);
        assertTrue(text.contains("cooldown_seconds: 7") && text.contains("no_permission: x")
                && text.contains("teleport_cancelled_movement: '&c&lRTP"), text);
        // Loggers are shared by name across the JVM, so the filter is removed before other tests
        // log.
        logger.setFilter(null);
    }

    @Test
    void rtpCountsDownThenLandsOnSafeGroundInRangeAndStartsCooldown() throws Exception {
        Player steve = join("Steve");
        server.line("Steve /rtp");
        // Seven seconds cover the five-second delay plus the search.
        seconds(7);
        assertEquals(countdown(5, 5, 4, 3, 2, 1), steve.messages);
        Location at = steve.getLocation();
        // The larger of the floored |x| and |z| must lie between 1000 and 10000, the bounds the
        // test expects from the default settings.
        double far = Math.max(Math.abs(Math.floor(at.getX())), Math.abs(Math.floor(at.getZ())));
        assertTrue(far >= 1000 && far <= 10000, at.toString());
        // The test world's top block is at y 64, so standing on it puts the player at y 65.
        assertEquals(65, at.getY());
        assertEquals(Material.GRASS_BLOCK, at.getBlock().getRelative(BlockFace.DOWN).getType());
        server.line("Steve /rtp");
        // Asked again at once, with no ticks run, so the full 20 seconds remain.
        assertEquals(msg("on_cooldown", "%time_left%", 20), last(steve));
    }

    @Test
    void refusesConsoleUnpermittedAndRepeatedAndCancelsOnMoveOrLeave() throws Exception {
        Player steve = join("Steve"), alex = join("Alex none"), bob = join("Bob"), carl = join("Carl");
        server.line("rtp");
        server.line("Alex /rtp");
        server.line("Steve /rtp");
        server.line("Steve /rtp");
        server.line("Bob /rtp");
        server.line("Carl /rtp");
        // Carl keeps the same coordinates but in a newly made World, not the server's world, and
        // the test expects that to cancel as movement too.
        carl.teleport(new Location(new World(), 0.5, 65, 0.5));
        assertEquals(msg("player_only"), last(server.console));
        assertEquals(msg("no_permission"), last(alex));
        assertEquals(msg("teleporting_already"), last(steve));
        // Moves Steve one block along x, to 1.5; the later x check shows no teleport followed.
        server.line("move Steve 1 0 0");
        server.line("quit Bob");
        seconds(7);
        assertEquals(msg("teleport_cancelled_movement"), last(steve));
        assertEquals(msg("teleport_cancelled_movement"), last(carl));
        assertEquals(1.5, steve.getLocation().getX());
        // Bob left before the delay ran out, so nothing may follow the initial notice.
        assertEquals(List.of(msg("teleporting_initial", "%delay%", 5)), bob.messages);
    }

    @Test
    void searchFailsOnLiquidTopDangerousFeetOrMinDistanceAboveRangeWithoutCooldown() throws Exception {
        Player steve = join("Steve");
        // With delay and both distances at 0 the test relies on the search trying x 0, z 0, whose
        // top block in this world is grass at y 64.
        server.plugin.getConfig().set("teleport_delay_seconds", 0);
        server.plugin.getConfig().set("teleport_range", 0);
        server.plugin.getConfig().set("teleport_min_distance", 0);
        Block top = server.world.getBlockAt(0, 64, 0), feet = server.world.getBlockAt(0, 65, 0);
        top.setType(Material.WATER);
        // A failure must not start a cooldown, or the next /rtp would be refused instead of
        // searching again.
        assertEquals(msg("teleport_failed"), rtp(steve));
        top.setType(Material.GRASS_BLOCK);
        feet.setType(Material.CACTUS);
        assertEquals(msg("teleport_failed"), rtp(steve));
        feet.setType(Material.AIR);
        // A minimum distance of 1 exceeds the range of 0, so no spot can qualify.
        server.plugin.getConfig().set("teleport_min_distance", 1);
        assertEquals(msg("teleport_failed"), rtp(steve));
        server.plugin.getConfig().set("teleport_min_distance", 0);
        assertEquals(msg("teleported_successfully"), rtp(steve));
    }

    @Test
    void reloadAppliesNewDelayAndCountdownAnnouncesFivesThenLastFive() throws Exception {
        Player steve = join("Steve");
        Path config = dir.resolve("RandomTeleport/config.yml");
        // Only the file changes here; the plug-in sees 12 seconds only after the console's reload.
        Files.writeString(config, Files.readString(config).replace("teleport_delay_seconds: 5", "teleport_delay_seconds: 12"));
        server.line("Steve /rtp reload");
        // Steve holds only default permissions, which lack reload, and nothing else may have been
        // sent.
        assertEquals(List.of(msg("no_permission")), steve.messages);
        server.line("rtp reload");
        assertEquals(msg("plugin_reloaded"), last(server.console));
        steve.messages.clear();
        server.line("Steve /rtp");
        seconds(14);
        // With 12 seconds the countdown names the multiples of five below the delay, 10 and 5,
        // then each of the last five, giving 10, 5, 4, 3, 2, 1.
        assertEquals(countdown(12, 10, 5, 4, 3, 2, 1), steve.messages);
    }

    @Test
    void tabOffersReloadToPermittedForFirstArgumentOnly() throws Exception {
        Player op = join("Op op"), steve = join("Steve");
        // "rtp re" gives the single argument "re", a prefix of reload.
        assertEquals(List.of("reload"), server.run(op, "rtp re", true));
        assertEquals(List.of(), server.run(op, "rtp x", true));
        // The trailing space makes a second, empty argument, and nothing is offered past the
        // first.
        assertEquals(List.of(), server.run(op, "rtp reload ", true));
        // Steve lacks the reload permission, so even an empty first argument offers nothing.
        assertEquals(List.of(), server.run(steve, "rtp ", true));
    }

    @Test
    void messagesReplacePlaceholdersAndColoursOrNameMissingPath() throws Exception {
        Player steve = join("Steve");
        server.line("Steve /rtp");
        // The codes &c, &l, &8 and &7 of the default text have become § codes.
        assertEquals("§c§lRTP §8» §7Teleporting in 5 seconds. Don't move!", last(steve));
        // Removing the value makes the lookup miss, and the plug-in then names the full missing
        // path.
        server.plugin.getConfig().set("messages.teleporting_already", null);
        server.line("Steve /rtp");
        assertEquals("§cMessage not found at path: messages.teleporting_already", last(steve));
    }
}
