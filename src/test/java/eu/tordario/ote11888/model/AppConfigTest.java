/*
 * Loads the configuration bundled with the app through Robolectric's application and checks that
 * each section parses. It covers the version and empty prefix, the yellow-pages list endpoint on
 * the local host and its two category lists, the white-pages and quick-search limits, and the
 * external terms page.
 */
package eu.tordario.ote11888.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void loadsTheShippedConfiguration() {
        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication());

        assertEquals("1.0", config.getVersionName());
        assertEquals("", config.getPrefix());
        YellowPagesConfig yp = config.getYellowPagesConfig();
        assertTrue(yp.getListUrl().startsWith("http://localhost:"));
        assertEquals(4, yp.getUsefulCategories().size());
        // The first useful category has id 101, the pharmacies category that the suggestion and
        // service tests also rely on.
        assertEquals(101L, yp.getUsefulCategories().get(0).getCategoryId());
        assertEquals(8, yp.getWhatsNearCategoryIds().size());
        assertTrue(config.getWhitePagesConfig().getMaxResults() > 0);
        assertEquals(3, config.getQuickSearchConfig().getMaxFreeTextResults());
        assertTrue(config.getExternalConfig().getTermsUrl().endsWith("/terms"));
    }
}
