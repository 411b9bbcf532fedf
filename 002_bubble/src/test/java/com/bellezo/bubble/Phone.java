package com.bellezo.bubble;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet in MicroEmulator's Headless host and plays it as the phone does,
 * key codes sent to the current screen's keyPressed.
 */
public class Phone {
    private static Method getInstance;

    public static void start(final String midletClass) throws Exception {
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
            }
        });
        host.setDaemon(true);
        host.start();
        getInstance = Class.forName(midletClass).getMethod("getInstance");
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

    /** Waits up to 5 s for a screen of this type to be current. */
    public static <T> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 250 && !type.isInstance(screen()); i++) {
            Thread.sleep(20);
        }
        assertTrue("expected " + type.getName() + ", shown: " + screen(), type.isInstance(screen()));
        return type.cast(screen());
    }

    public static void press(int... keys) throws Exception {
        Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        for (int key : keys) {
            keyPressed.invoke(screen(), key);
        }
    }

    /** Reads a private field of the game's own classes. */
    public static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
