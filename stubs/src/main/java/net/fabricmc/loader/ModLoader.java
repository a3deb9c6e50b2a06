// Stand-in for Fabric Loader: reads fabric.mod.json from the classpath and runs its entrypoints.
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;

public final class ModLoader {
    private static boolean mainInitialized;
    private static boolean clientInitialized;

    private ModLoader() {
    }

    /** Runs each mod's "main" entrypoints, then on the client its "client" ones; each once in a JVM. */
    public static synchronized void load(EnvType side) {
        List<JsonObject> mods = readMods();
        if (!mainInitialized) {
            mainInitialized = true;
            for (JsonObject mod : mods) {
                System.out.println("[loader] Loading " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
                for (String className : entrypoints(mod, "main")) {
                    ((ModInitializer) create(className)).onInitialize();
                }
            }
        }
        if (side == EnvType.CLIENT && !clientInitialized) {
            clientInitialized = true;
            for (JsonObject mod : mods) {
                for (String className : entrypoints(mod, "client")) {
                    ((ClientModInitializer) create(className)).onInitializeClient();
                }
            }
        }
    }

    private static List<JsonObject> readMods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            // Mods come only from fabric.mod.json files on the classpath; Fabric Loader also scans
            // the mods folder and resolves dependencies.
            Enumeration<URL> urls = ModLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        return mods;
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> classNames = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(kind)) {
            // Takes only plain class-name strings, so Fabric Loader's object form with an adapter
            // and value fails in getAsString here, and "server" entrypoints are never run.
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                classNames.add(entry.getAsString());
            }
        }
        return classNames;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
