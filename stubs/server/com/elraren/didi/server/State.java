package com.elraren.didi.server;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's state, in memory: tables of rows (maps), seeded from seed.json beside this file.
 */
public class State {

    static final String SEED = "stubs/server/seed.json";

    private Map<String, List<Map<String, Object>>> tables;

    /** When the seed was last loaded (ms): seed times given in seconds relative to the load ("*_in") count from here. */
    public long seededAt;

    State() {
        reset();
    }

    /** Loads the seed data anew. */
    public synchronized void reset() {
        try {
            // "{base}" in the seed stands for the stand-in's own address, so that links and pictures point at it.
            String json = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)
                    .replace("{base}", BackendServer.BASE_URL);
            tables = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(json, new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException("seed data missing: " + SEED, e);
        }
        seededAt = System.currentTimeMillis();
    }

    /** The rows of a table (created empty when missing). */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose column equals the value (compared as text), or null. */
    public Map<String, Object> find(String table, String column, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(column), value)) return row;
        }
        return null;
    }

    /** Every row whose column equals the value (compared as text). */
    public List<Map<String, Object>> all(String table, String column, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(column), value)) out.add(row);
        }
        return out;
    }

    /** The next free numeric id of a table. */
    public long nextId(String table) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            max = Math.max(max, num(row.get("id")));
        }
        return max + 1;
    }

    /** The user that a token belongs to, or null. */
    public Map<String, Object> user(String token) {
        if (token == null || token.isEmpty()) return null;
        Map<String, Object> session = find("sessions", "token", token);
        return session == null ? null : find("users", "id", session.get("user_id"));
    }

    /** Hands out a new token for a user. */
    public String login(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> session = new java.util.LinkedHashMap<>();
        session.put("token", token);
        session.put("user_id", user.get("id"));
        table("sessions").add(session);
        return token;
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && text(a).equals(text(b));
    }

    /** A value as text, with whole numbers written without a decimal point. */
    public static String text(Object v) {
        if (v == null) return "";
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    public static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return Long.parseLong(text(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One page of a list: page counts from 1. */
    public static <T> List<T> page(List<T> list, int page, int perpage) {
        long from = Math.max(0, (page - 1L) * Math.max(1, perpage));
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + perpage)));
    }
}
