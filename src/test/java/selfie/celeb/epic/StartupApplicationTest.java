/*
 * Checks that Robolectric, starting the app from its manifest, creates the application as a
 * StartupApplication.
 */
package selfie.celeb.epic;

import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupApplicationTest {

    @Test
    public void theManifestStartsTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StartupApplication);
    }
}
