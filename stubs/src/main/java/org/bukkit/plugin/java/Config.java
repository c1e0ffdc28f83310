// Stand-in for the server API: a plug-in's YAML settings, with dotted paths into nested sections.
package org.bukkit.plugin.java;

import java.util.LinkedHashMap;
import java.util.Map;

public class Config {
    final Map<String, Object> root;

    Config(Map<String, Object> root) { this.root = root == null ? new LinkedHashMap<>() : root; }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> section ? section.get(key) : null;
        return value;
    }

    public String getString(String path) { return getString(path, null); }

    /**
     * A missing path or any non-String value gives def; Bukkit would fall back to the jar's
     * config.yml defaults and give other values as text.
     */
    public String getString(String path, String def) { return get(path) instanceof String value ? value : def; }

    public int getInt(String path, int def) { return (int) getLong(path, def); }

    public long getLong(String path, long def) { return get(path) instanceof Number value ? value.longValue() : def; }

    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        section.put(keys[keys.length - 1], value);
    }
}
