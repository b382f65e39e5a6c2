/*
 * Robolectric checks that app state is kept in preferences. An unlock flag written under
 * "unlock_category_2" before the category list is saved is reported by isCategoryUnlock, and a
 * keyboard height set on one AppConfig is read back by a new one after initialize.
 */
package selfie.celeb.epic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selfie.celeb.epic.model.CategoryModel;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppPref.getInstance().initialize(context);
    }

    @Test
    public void aCategoryUnlockIsReadBackFromThePreferences() {
        // Written before saveCategoryList; category 1 has no flag and must stay locked.
        AppPref.getInstance().setBoolean("unlock_category_2", true);

        AppData.getInstance().saveCategoryList(Arrays.asList(new CategoryModel(1), new CategoryModel(2)));

        assertFalse(AppData.getInstance().isCategoryUnlock(1));
        assertTrue(AppData.getInstance().isCategoryUnlock(2));
    }

    @Test
    public void theKeyboardHeightIsKeptForTheNextStart() {
        // Set on an AppConfig that was never initialized; a second instance, initialized with the
        // context, must read back 300.
        new AppConfig().setKeyboardHeight(300);

        AppConfig next = new AppConfig();
        next.initialize(context);

        assertEquals(300, next.getKeyboardHeight());
    }
}
