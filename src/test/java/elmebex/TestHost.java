/*
 * Starts one server and one client per JVM on first use and gives tests ways to act and observe:
 * robot key presses and clicks mapped from GUI pixels, the client's last frame text and pixels,
 * every line printed to standard out, and extra players as Peer connections. start must run before
 * any other call, since each member reads the static server, client or robot it sets. await polls
 * a condition every 20 ms and fails the test on timeout after saving the last frame; the other
 * waiting helpers build on it. Console capture begins before the server starts, so startup lines
 * are kept too.
 */
package elmebex;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_8710;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;

import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * One stand-in server and one stand-in client ("Tester") per test JVM, started as the programs start them;
 * real key presses and clicks through java.awt.Robot; printed lines; further players as extra connections.
 */
final class TestHost {
    /**
     * Name the client joins under; server lookups and payloads addressed to the client use it.
     */
    static final String PLAYER = "Tester";
    /**
     * Every printed line without its newline, in order, guarded by locking the list itself because
     * the writer runs on whichever thread prints.
     */
    private static final List<String> LINES = new ArrayList<>();
    private static MinecraftServer server;
    private static class_310 client;
    private static Robot robot;
    /**
     * Screen position of the client window, added to every robot mouse position.
     */
    private static int windowX, windowY;

    private TestHost() {
    }

    static synchronized void start() throws Exception {
        // Each test class calls start, so later calls return at once.
        if (client != null) {
            return;
        }
        captureOutput();
        server = net.minecraft.server.Main.start(0);
        CompletableFuture<class_310> started = new CompletableFuture<>();
        // The client's run blocks, so it goes on its own daemon thread; the future hands the
        // created client back or carries its failure, and start waits up to 30 seconds.
        Thread clientThread = new Thread(() -> {
            try {
                class_310 created = net.minecraft.client.main.Main.start(PLAYER, "127.0.0.1", server.getPort());
                started.complete(created);
                created.run();
            } catch (Throwable e) {
                started.completeExceptionally(e);
            }
        }, "Render thread");
        clientThread.setDaemon(true);
        clientThread.start();
        client = started.get(30, TimeUnit.SECONDS);
        CompletableFuture<int[]> position = new CompletableFuture<>();
        // The window position is read on the client's own thread through execute and handed back
        // within 10 seconds.
        client.execute(() -> {
            int[] x = new int[1];
            int[] y = new int[1];
            GLFW.glfwGetWindowPos(client.method_22683().method_4490(), x, y);
            position.complete(new int[] {x[0], y[0]});
        });
        int[] pos = position.get(10, TimeUnit.SECONDS);
        windowX = pos[0];
        windowY = pos[1];
        robot = new Robot();
        // Puts the pointer inside the window, 5 pixels in from its top left.
        robot.mouseMove(windowX + 5, windowY + 5);
        // start returns only once the client reports at least one entry in the player list.
        await(() -> client.method_1562().method_2880().size() >= 1, "the player list");
    }

    static class_310 client() {
        return client;
    }

    static int port() {
        return server.getPort();
    }

    static class_437 screen() {
        return client.field_1755;
    }

    /** Brings the client back to no open screen, closing the game as its own close does. */
    static void closeScreens() throws Exception {
        // Closing one screen can leave another, such as the game under a popup, so up to five are
        // closed, each on the client thread with a 5-second wait.
        for (int i = 0; i < 5 && screen() != null; i++) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            client.execute(() -> {
                if (client.field_1755 != null) {
                    client.field_1755.method_25419();
                }
                done.complete(null);
            });
            done.get(5, TimeUnit.SECONDS);
        }
        // A short pause after the last close before the next step.
        Thread.sleep(150);
    }

    /** Sends the client a payload from the server, as the mod's server side does. */
    static void toClient(String type, String data) {
        // Looks up Tester on the server and sends the payload to that player only.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(server.method_3760().method_14566(PLAYER),
                new IgnorantDriversTwoDeeCarnage.S2CPayload(type, data));
    }

    // ---- input -------------------------------------------------------------------------------

    static void tap(int awtKey) {
        // Each tap holds the key 110 ms and pauses 110 ms after release, about 220 ms in all.
        robot.keyPress(awtKey);
        sleep(110);
        robot.keyRelease(awtKey);
        sleep(110);
    }

    static void hold(int awtKey, long millis) {
        robot.keyPress(awtKey);
        sleep(millis);
        robot.keyRelease(awtKey);
        sleep(60);
    }

    /**
     * Press without release; robotHoldEnd must follow or the key stays down for later tests.
     */
    static void robotHoldStart(int awtKey) {
        robot.keyPress(awtKey);
    }

    static void robotHoldEnd(int awtKey) {
        robot.keyRelease(awtKey);
        sleep(60);
    }

    static void moveMouse(int guiX, int guiY) {
        // Two screen pixels per GUI pixel, plus one: GUI 20,20 becomes window pixel 41,41.
        robot.mouseMove(windowX + guiX * 2 + 1, windowY + guiY * 2 + 1);
        sleep(80);
    }

    /** Clicks at a point in GUI pixels (the window is 1280x720 at GUI scale 2). */
    static void click(int guiX, int guiY, boolean right) {
        moveMouse(guiX, guiY);
        int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        robot.mousePress(mask);
        sleep(110);
        robot.mouseRelease(mask);
        sleep(110);
    }

    /**
     * Which of W, A, S and D drive has pressed, kept across calls so only changes reach the robot.
     */
    private static final boolean[] HELD = new boolean[4];
    private static final int[] DRIVE_KEYS = {java.awt.event.KeyEvent.VK_W, java.awt.event.KeyEvent.VK_A,
            java.awt.event.KeyEvent.VK_S, java.awt.event.KeyEvent.VK_D};

    /** Holds or lets go of W, A, S and D. */
    static void drive(boolean... keys) {
        // keys needs at least four values in W, A, S, D order; fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) {
            if (keys[i] != HELD[i]) {
                if (keys[i]) {
                    robot.keyPress(DRIVE_KEYS[i]);
                } else {
                    robot.keyRelease(DRIVE_KEYS[i]);
                }
                HELD[i] = keys[i];
            }
        }
    }

    static void mouseDown(int guiX, int guiY) {
        moveMouse(guiX, guiY);
        // Leaves the left button down; mouseUp releases it.
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    }

    static void mouseUp() {
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        sleep(60);
    }

    // ---- what the player sees and hears ------------------------------------------------------

    static List<String> frameText() {
        return client.getLastFrameText();
    }

    /** The colours of a rectangle of the last frame. */
    static int[] pixels(int x, int y, int w, int h) {
        // Reads w by h colours of the last frame row by row into one array of w*h entries, for
        // example 242 for 22 by 11.
        return client.getLastFrame().getRGB(x, y, w, h, null, 0, w);
    }

    /** How many pixels of the rectangle differ from the colours taken before. */
    static int changedPixels(int[] before, int x, int y, int w, int h) {
        int[] now = pixels(x, y, w, h);
        int changed = 0;
        // before must come from pixels with the same rectangle, so its entries line up one to one
        // with now.
        for (int i = 0; i < now.length; i++) {
            if (now[i] != before[i]) {
                changed++;
            }
        }
        return changed;
    }

    /** Where the last frame drew this exact string, or null. */
    static net.minecraft.class_332.DrawnText placeOf(String text) {
        // The first drawn string equal to text, so of two labels with the same text the first
        // drawn is returned.
        return client.getLastFrameTextPlaces().stream().filter(t -> t.text().equals(text)).findFirst().orElse(null);
    }

    static void awaitText(String text) {
        // Passes when any drawn string contains text; awaitExactText needs a drawn string equal to
        // it.
        await(() -> frameText().stream().anyMatch(s -> s.contains(text)), "\"" + text + "\" on screen; it shows " + frameText());
    }

    static void awaitExactText(String text) {
        await(() -> frameText().contains(text), "\"" + text + "\" on screen; it shows " + frameText());
    }

    static int lineCount() {
        synchronized (LINES) {
            return LINES.size();
        }
    }

    static List<String> linesSince(int mark) {
        synchronized (LINES) {
            // Copies under the lock so callers can loop without holding it; mark must not exceed
            // the line count.
            return new ArrayList<>(LINES.subList(mark, LINES.size()));
        }
    }

    static String awaitLine(int mark, Predicate<String> test, String what) {
        // A one-slot array lets the lambda hand the matching line out.
        String[] found = new String[1];
        await(() -> {
            for (String line : linesSince(mark)) {
                if (test.test(line)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        }, what);
        return found[0];
    }

    static void await(BooleanSupplier condition, String what) {
        // Ten seconds unless a timeout is given.
        await(condition, what, 10_000);
    }

    static void await(BooleanSupplier condition, String what, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                try {
                    // Saves the last frame to target/timeout.png before failing; an error writing
                    // it is ignored so the failure message still comes.
                    javax.imageio.ImageIO.write(client.getLastFrame(), "png", new java.io.File("target/timeout.png"));
                } catch (Exception ignored) {
                }
                fail("Timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of throwing, so callers need no checked
            // exception.
            Thread.currentThread().interrupt();
        }
    }

    private static void captureOutput() {
        PrintStream original = System.out;
        // Copies every byte to the old stream and collects bytes until a newline, then stores the
        // line decoded as UTF-8; a whole line is decoded at once so multibyte characters stay
        // intact.
        OutputStream tee = new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                original.write(b);
                if (b == '\n') {
                    synchronized (LINES) {
                        LINES.add(line.toString(StandardCharsets.UTF_8));
                    }
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        };
        // Autoflush so output reaches the old stream as it is written.
        System.setOut(new PrintStream(tee, true, StandardCharsets.UTF_8));
    }

    // ---- further players -----------------------------------------------------------------------

    /** Another player on the server, played through the stand-in's own connection. */
    static final class Peer implements AutoCloseable {
        final String name;
        private final Connection connection;
        /**
         * Server payloads in arrival order, filled by the connection's listener and read by expect
         * and expectNone.
         */
        private final BlockingQueue<IgnorantDriversTwoDeeCarnage.S2CPayload> received = new LinkedBlockingQueue<>();

        Peer(String name) throws IOException {
            this.name = name;
            this.connection = Connection.connect("127.0.0.1", server.getPort(), name);
            connection.listen(new Connection.Listener() {
                @Override
                public void payload(class_8710 payload) {
                    // Any payload that is not an S2CPayload throws here.
                    received.add((IgnorantDriversTwoDeeCarnage.S2CPayload) payload);
                }
            });
            // The constructor returns only once the server lists the name, so the player can be
            // invited at once.
            await(() -> server.method_3760().method_14566(name) != null, name + " to join");
        }

        void send(String type, String data) {
            connection.send(new IgnorantDriversTwoDeeCarnage.C2SPayload(type, data));
        }

        /** The data of the next payload of this type, skipping others. */
        String expect(String type) throws InterruptedException {
            // Payloads of other types are taken off the queue and lost, so expect calls must
            // follow the order the payloads arrive in.
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                IgnorantDriversTwoDeeCarnage.S2CPayload payload = received.poll(100, TimeUnit.MILLISECONDS);
                if (payload != null && payload.type().equals(type)) {
                    return payload.data();
                }
            }
            // After ten seconds without a match the test fails, and the return is never reached.
            fail(name + " got no " + type);
            return null;
        }

        /** Asserts that no payload of this type arrives within the time. */
        void expectNone(String type, long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // Also takes other payloads off the queue while it waits, so later expect calls
                // cannot see them.
                IgnorantDriversTwoDeeCarnage.S2CPayload payload = received.poll(50, TimeUnit.MILLISECONDS);
                assertTrue(payload == null || !payload.type().equals(type), name + " got an unexpected " + type + ": " + (payload == null ? "" : payload.data()));
            }
        }

        void clear() {
            received.clear();
        }

        @Override
        public void close() {
            connection.close();
            // Waits until the server no longer lists the name, so a later test sees the player
            // gone.
            await(() -> server.method_3760().method_14566(name) == null, name + " to leave");
        }
    }
}
