// Stand-in for Minecraft's network connection: frames over a loopback TCP socket, payloads coded by PayloadTypeRegistry.
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

public class Connection implements Closeable {
    private static final String LOGIN = "login";
    private static final String PLAYER_LIST = "player_list";

    private final Socket socket;
    private final DataOutputStream out;
    private final DataInputStream in;
    private final PayloadTypeRegistry sending;
    private final PayloadTypeRegistry receiving;

    /** Wraps a socket; the client side sends client-to-server payloads, the server side the others. */
    public Connection(Socket socket, boolean clientSide) throws IOException {
        this.socket = socket;
        this.socket.setTcpNoDelay(true);
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.sending = clientSide ? PayloadTypeRegistry.playC2S() : PayloadTypeRegistry.playS2C();
        this.receiving = clientSide ? PayloadTypeRegistry.playS2C() : PayloadTypeRegistry.playC2S();
    }

    /** Joins the server at host:port as the named player. */
    public static Connection connect(String host, int port, String playerName) throws IOException {
        Connection connection = new Connection(new Socket(host, port), true);
        connection.writeFrame(LOGIN, playerName.getBytes(StandardCharsets.UTF_8));
        return connection;
    }

    /** On the server: the name that the joining player sent. */
    public String readLogin() throws IOException {
        // Login is one frame holding the name; Minecraft's login phase also has a handshake and
        // may authenticate the player.
        String channel = in.readUTF();
        byte[] data = readData();
        if (!LOGIN.equals(channel)) {
            throw new IOException("Expected login, got " + channel);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public void send(class_8710 payload) {
        byte[] data = sending.encode(payload);
        try {
            // A frame is a writeUTF channel id, an int length and the bytes; Minecraft's
            // connection sends VarInt-framed packets through Netty, with optional compression and
            // encryption.
            writeFrame(payload.method_56479().id().toString(), data);
        } catch (IOException e) {
            // A write error only closes the socket, where Minecraft's connection disconnects with
            // a reason shown to the player.
            close();
        }
    }

    public void sendPlayerList(List<String> names) {
        try {
            writeFrame(PLAYER_LIST, String.join("\n", names).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            close();
        }
    }

    /** Reads frames on a thread of their own until the connection drops, then tells the listener. */
    public void listen(Listener listener) {
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    String channel = in.readUTF();
                    byte[] data = readData();
                    if (PLAYER_LIST.equals(channel)) {
                        String names = new String(data, StandardCharsets.UTF_8);
                        listener.playerList(names.isEmpty() ? List.of() : List.of(names.split("\n")));
                    } else {
                        listener.payload(receiving.decode(class_2960.parse(channel), data));
                    }
                }
            } catch (IOException | RuntimeException e) {
                close();
                listener.closed();
            }
        }, "Connection reader " + socket.getLocalPort());
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private byte[] readData() throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    private synchronized void writeFrame(String channel, byte[] data) throws IOException {
        out.writeUTF(channel);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    public interface Listener {
        void payload(class_8710 payload);

        default void playerList(List<String> names) {
        }

        default void closed() {
        }
    }
}
