// Stand-in for Minecraft's SoundManager: sound is a device and is not rebuilt, so each call prints one line.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonParser;

public class class_1144 {
    private static final Map<String, Set<String>> SOUNDS_BY_NAMESPACE = new ConcurrentHashMap<>();

    public void method_4873(class_1109 sound) {
        printSoundLine("play", sound.getSound(), null, sound.getVolume(), sound.getPitch());
    }

    public void method_4870(class_1109 sound) {
        System.out.println("[sound] stop " + sound.getSound().id());
    }

    public void method_4881() {
        System.out.println("[sound] stop all");
    }

    /** Prints what would be played, or the game's warning for a sound event that sounds.json lacks. */
    static void printSoundLine(String action, class_3414 sound, class_3419 category, float volume, float pitch) {
        class_2960 id = sound.id();
        if (!knownSounds(id.getNamespace()).contains(id.getPath())) {
            System.out.println("[sound] WARN Unable to play unknown soundEvent: " + id);
            return;
        }
        System.out.println(String.format(Locale.ROOT, "[sound] %s %s%s volume=%.2f pitch=%.2f",
                action, id, category == null ? "" : " category=" + category, volume, pitch));
    }

    private static Set<String> knownSounds(String namespace) {
        // Read once per namespace for the life of the JVM, from this class loader only; Minecraft
        // rebuilds its sound list from all resource packs on each reload.
        return SOUNDS_BY_NAMESPACE.computeIfAbsent(namespace, ns -> {
            try (InputStream in = class_1144.class.getClassLoader().getResourceAsStream("assets/" + ns + "/sounds.json")) {
                if (in == null) {
                    return Set.of();
                }
                return Set.copyOf(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().keySet());
            } catch (IOException e) {
                return Set.of();
            }
        });
    }
}
