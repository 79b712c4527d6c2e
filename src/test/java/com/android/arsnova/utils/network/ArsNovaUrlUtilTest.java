/*
 * Checks under Robolectric that ArsNovaUrlUtil treats only the result pages of known search
 * engines as able to take safe search, rewrites an existing safe parameter in place, and matches
 * hosts by domain rather than by prefix.
 */
package com.android.arsnova.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArsNovaUrlUtilTest {

    @Test
    public void safeSearchIsForcedOrRemovedOnResultPagesOnly() {
        assertTrue(ArsNovaUrlUtil.canWeApplySafeSearch("https://www.google.fr/search?q=cats&safe=off"));
        // The existing safe value is replaced where it stands, after the query.
        assertEquals("https://www.google.fr/search?q=cats&safe=active",
                ArsNovaUrlUtil.applySafeSearch("https://www.google.fr/search?q=cats&safe=off"));
        // Removal strips the engine's own safe search parameter and its separator and leaves the
        // query.
        assertEquals("https://www.bing.com/search?q=cats",
                ArsNovaUrlUtil.removeSafeSearch("https://www.bing.com/search?adlt=strict&q=cats"));
        assertFalse(ArsNovaUrlUtil.canWeApplySafeSearch("https://www.google.com/"));
        assertFalse(ArsNovaUrlUtil.canWeApplySafeSearch("https://notgoogle.example/search?q=cats"));

        assertTrue(ArsNovaUrlUtil.isYoutube("https://m.youtube.com/watch?v=1"));
        // A host that only begins with the video site's domain is not that site.
        assertFalse(ArsNovaUrlUtil.isYoutube("https://youtube.com.example/watch"));
    }

    @Test
    public void anAddressNeedsAHostWithADot() {
        // BrowserActTest loads a typed address and searches typed words
        assertFalse(ArsNovaUrlUtil.isValidUrl("http://hello"));
    }
}
