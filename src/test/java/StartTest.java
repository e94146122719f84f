/*
 * Starts the game through Phone and checks that the splash reaches the home menu, either on its
 * own within a limit of 60 or at once when FIRE is tapped at stage 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game starts from its jar in MicroEmulator, shows the splash and then the home menu. */
public class StartTest {

    @Test
    public void splashRunsOutIntoTheHomeMenu() throws Exception {
        final Phone phone = Phone.start(true);
        // The canvas class must come from MicroEmulator's MIDlet class loader, so the game runs
        // from its jar.
        assertTrue(phone.canvas.getClass().getClassLoader().getClass().getName().endsWith("MIDletClassLoader"));
        assertNull(phone.get("homeScreen"));
        assertTrue(phone.until(phone.present("homeScreen"), 60));
        assertEquals(0, phone.getInt("screenId"));
        assertNotNull(phone.get("homeScreen"));
        assertEquals(4, phone.getInt("stage"));
    }

    @Test
    public void aKeyDuringThePressHintSkipsTheSplash() throws Exception {
        final Phone phone = Phone.start(true);
        phone.until(phone.valueIs("stage", 1), 30);
        phone.tap(Phone.FIRE);
        phone.frames(1);
        assertNotNull(phone.get("homeScreen"));
        // A stage below 4, where the full splash ends, shows that FIRE cut it short.
        assertTrue(phone.getInt("stage") < 4);
    }
}
