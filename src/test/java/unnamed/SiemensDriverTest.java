package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import fendario.drivers.SiemensDriver;

/** Runs with the Siemens stand-ins on the class path and the Nokia ones left out. */
public class SiemensDriverTest {
    @Test
    public void siemensPhoneGetsTheUnscaledLoaderAndSwitchesTheLight() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Phone.start();
            assertTrue(GameEngine.driver instanceof SiemensDriver);
            // The loaded image keeps the file's own width of 60, with no scaling.
            assertEquals(60, GameEngine.driver.loadImage("/images/bubbles_c.png").getWidth());
            assertNull(GameEngine.driver.loadImage("/images/none.png"));
            GameEngine.driver.setLights(0, 0);
        } finally {
            System.setOut(out);
        }
        // The light is turned on at start, and setLights(0, 0) turns it off.
        assertTrue(printed.toString().contains("Siemens light on"));
        assertTrue(printed.toString().contains("Siemens light off"));
    }
}
