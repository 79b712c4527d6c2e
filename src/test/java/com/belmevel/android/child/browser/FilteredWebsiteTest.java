package com.belmevel.android.child.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilteredWebsiteTest {

    @Test
    public void readsTheVerdictInsideTheCommentMarkers() {
        FilteredWebsite website = FilteredWebsite.fromJson("/*{\"host\":\"games.example\",\"forbidden\":true}*/");
        assertEquals("games.example", website.getHost());
        assertTrue(website.isForbidden());
    }
}
