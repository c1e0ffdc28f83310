// Stand-in for the server API: whoever types a command; prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CommandSender {
    public final String name;
    public final List<String> messages = new ArrayList<>();
    private final Set<String> permissions; // null: every permission

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) { return permissions == null || permissions.contains(permission); }
}
