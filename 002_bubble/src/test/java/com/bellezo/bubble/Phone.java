package com.bellezo.bubble;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator's Headless host and plays it as the phone does,
 * key codes sent to the current screen's keyPressed.
 */
public class Phone {
    /**
     * Set once the MIDlet has started; also the way back to its instance.
     */
    private static Method getInstance;

    /** Starts the MIDlet once in this JVM, on a record store in memory. */
    public static void start(String midletClass) throws Exception {
        // A second start does nothing, so every test class in this JVM shares one MIDlet and one
        // record store.
        if (getInstance != null) return;
        // The system class loader makes the MIDlet's classes the ones the tests see, so their
        // statics are shared.
        Thread host = new Thread(() -> Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", midletClass}));
        // Daemon, so the host thread does not keep the JVM alive after the tests end.
        host.setDaemon(true);
        host.start();
        getInstance = Class.forName(midletClass).getMethod("getInstance");
        until(() -> screen() != null);
    }

    /** The MIDlet the host made last: the one whose display is the phone's. */
    public static MIDlet midlet() throws Exception {
        return (MIDlet) getInstance.invoke(null);
    }

    public static Displayable screen() throws Exception {
        MIDlet midlet = midlet();
        // The host's Display.getDisplay makes a display when the MIDlet has none yet, racing the
        // MIDlet's own: ask only once the MIDlet has made it.
        MIDletAccess access = midlet == null || MIDletBridge.getMIDletContext(midlet) == null
                ? null : MIDletBridge.getMIDletAccess(midlet);
        return access == null || access.getDisplayAccess() == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Starts the MIDlet again in the same host, on the same record store: the player's next start.
     * The caller first sets the game's statics as a fresh start loads them.
     */
    public static void restart(String midletClass) throws Exception {
        Common host = (Common) MIDletBridge.getMicroEmulator();
        set(host, "midletClassOrUrl", midletClass);
        getInstance = Class.forName(midletClass).getMethod("getInstance");
        host.initMIDlet(true);
    }

    /** Waits up to 20 s for the condition. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // 1000 tries of 20 ms give the 20 s; the check after the loop still passes a condition
        // that turned true on the last wait.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue("waited 20 s", condition.call());
    }

    public static <T> T waitFor(final Class<T> type) throws Exception {
        until(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    public static void show(Displayable screen) throws Exception {
        Display.getDisplay(midlet()).setCurrent(screen);
        waitFor(screen.getClass());
    }

    /** Sends the keys to the current screen. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            // The screen is read again for each key, so keys after a screen change reach the new
            // one.
            press(screen(), key);
        }
    }

    public static void press(Displayable screen, int key) throws Exception {
        // keyPressed is protected on Canvas; invoking it reflectively still runs the screen's
        // override, on the test's thread.
        Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        keyPressed.invoke(screen, key);
    }

    /** Reads a private field of the game's own classes. */
    public static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    /** Runs a private method of the game's own classes, as the game's thread would. */
    public static void call(Object owner, String name) throws Exception {
        // Only methods declared on the owner's own class with no arguments.
        Method method = owner.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(owner);
    }

    private static Field field(Object owner, String name) throws Exception {
        // A Class as owner reads a static field; getDeclaredField does not search superclasses.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
