package com.quavomex.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheUtilsTest {

    @Test
    public void theLeastRecentlyUsedHostIsDroppedPastOneHundred() {
        // start from an empty cache: a pending clean is applied at the next lookup
        CacheUtils.setHaveToCleanBrowserCache(true);
        CacheUtils.isInCache("none.org", null);
        for (int i = 0; i < 100; i++) {
            CacheUtils.putInCache("host" + i + ".org", "host" + i + ".org");
        }
        // reading host0 makes host1 the least recently used
        assertEquals("host0.org", CacheUtils.isInCache("host0.org", null));
        CacheUtils.putInCache("host100.org", " ");

        assertNull(CacheUtils.isInCache("host1.org", null));
        assertEquals("host0.org", CacheUtils.isInCache("host0.org", null));
        assertEquals("host2.org", CacheUtils.isInCache("host2.org", null));
        assertEquals(" ", CacheUtils.isInCache("host100.org", null));
    }
}
