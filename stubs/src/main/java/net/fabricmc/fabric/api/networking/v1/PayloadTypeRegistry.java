// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * encode and decode have no counterpart in Fabric API's PayloadTypeRegistry; here they apply the
 * codec registered under a payload's id, throwing IllegalArgumentException for an id that is not
 * registered.
 */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("client to server");
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("server to client");

    private final String direction;
    private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("Payload " + id.id() + " is already registered " + direction);
        }
    }

    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload) {
        class_9139<? super class_9129, class_8710> codec = (class_9139<? super class_9129, class_8710>) codec(payload.method_56479().id());
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return buf.toByteArray();
    }

    public class_8710 decode(class_2960 id, byte[] data) {
        return codec(id).decode(new class_9129(data));
    }

    private class_9139<? super class_9129, ? extends class_8710> codec(class_2960 id) {
        class_9139<? super class_9129, ? extends class_8710> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered " + direction);
        }
        return codec;
    }
}
