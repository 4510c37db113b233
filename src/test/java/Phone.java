import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs Skelton in MicroEmulator's Headless mode and presses keys on the screen it shows.
 */
final class Phone {
    /**
     * Game keys as the emulator sends them. Fire and the soft keys match the codes in Skelton.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /**
     * Starts the MIDlet in a new emulator, with a new record store in memory, and waits for its
     * first screen.
     */
    static Skelton start() throws Exception {
        // A new emulator would end the old MIDlet only after it has its own store, and the old
        // MIDlet's save would land there.
        if (MIDletBridge.getCurrentMIDlet() instanceof Skelton) {
            ((Skelton) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        }

        // "--rms memory" gives each new emulator an empty record store.
        return launch(() -> Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "Skelton"}));
    }

    /**
     * Starts the MIDlet again in the same emulator, with the same record store.
     */
    static Skelton restart() throws Exception {
        // initMIDlet on the same emulator keeps its record store, so a restart reads the last
        // save.
        return launch(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
    }

    private static Skelton launch(Runnable starter) throws Exception {
        // The wait below compares with this value to tell the new MIDlet from the old one.
        final Object before = MIDletBridge.getCurrentMIDlet();
        Thread thread = new Thread(starter);
        // A daemon thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // Display.getDisplay is asked only once startApp has shown the first screen.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Skelton && MIDletBridge.getCurrentMIDlet() != before
                && ((Skelton) MIDletBridge.getCurrentMIDlet()).welcomeScreen != null
                && ((Skelton) MIDletBridge.getCurrentMIDlet()).welcomeScreen.isShown());
        return (Skelton) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Goes through the logo, the sound menu (choosing "Sound Off") and the front image to the
     * main menu.
     */
    static Skelton toMenu(final Skelton midlet) throws Exception {
        waitFor(() -> ((Number) get(midlet.welcomeScreen, "state")).intValue() == 1);
        press(midlet, DOWN);
        press(midlet, FIRE);
        // The front image ignores the press that shows it, so this gives it time before the next
        // press.
        Thread.sleep(500);
        press(midlet, FIRE);
        waitFor(() -> current(midlet) == midlet.gameData);
        return midlet;
    }

    static Skelton startToMenu() throws Exception {
        return toMenu(start());
    }

    static Displayable current(Skelton midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Calls keyPressed of the screen shown, as the phone does.
     */
    static void press(Skelton midlet, int key) throws Exception {
        Displayable screen = current(midlet);
        // getMethod finds only public methods, so every screen pressed here must declare
        // keyPressed public.
        screen.getClass().getMethod("keyPressed", int.class).invoke(screen, key);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // It polls 300 times, 50 ms apart: about 15 seconds before timing out.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        // This lets the tests read private fields such as state and lines.
        field.setAccessible(true);
        return field.get(object);
    }
}
