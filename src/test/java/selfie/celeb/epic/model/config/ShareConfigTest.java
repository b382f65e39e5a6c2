/*
 * Checks that ShareConfig.load picks each share_type in proportion to its per weight, by drawing
 * 1000 times from a config parsed straight into AppData.
 */
package selfie.celeb.epic.model.config;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.AppData;

@RunWith(RobolectricTestRunner.class)
public class ShareConfigTest {

    @Test
    public void eachTypeIsPickedByItsOwnShareOfTheDraw() {
        // Gson's default lenient reader accepts the unquoted names and values in this JSON.
        AppData.getInstance().setConfigObj(new Gson().fromJson(
                "{share_config: [{share_type: dialog_url, per: 70}, {share_type: api_url, per: 30}]}", ConfigObj.class));

        int links = 0;
        // With p = 0.7 over 1000 draws, the standard deviation is sqrt(1000 × 0.7 × 0.3), about
        // 14.5, so ±100 is roughly 6.9 deviations.
        for (int i = 0; i < 1000; i++) {
            String type = ShareConfig.load();
            assertTrue(type, type.equals("dialog_url") || type.equals("api_url"));
            if (type.equals("dialog_url")) {
                links++;
            }
        }
        // 700 expected; the bounds are over six standard deviations away.
        assertTrue(String.valueOf(links), links > 600 && links < 800);
    }
}
