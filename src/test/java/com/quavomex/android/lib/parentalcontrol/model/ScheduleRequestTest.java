/*
 * Checks ScheduleRequest's static disconnect list, whose calls return pairs with a flag in first
 * and the list in second.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class ScheduleRequestTest {

    @Test
    public void aShorterDisconnectKeepsTheLongerOneAndOneRemovalEndsIt() {
        List<ScheduleRequest> list = ScheduleRequest.addDisconnectRequest(null, 3600).second;
        // A 600-second request after a 3600-second one reports false, and the list stays
        // disconnected until a single removal.
        assertFalse(ScheduleRequest.addDisconnectRequest(list, 600).first);
        assertTrue(ScheduleRequest.isDisconnected(list).first);
        assertTrue(ScheduleRequest.removeDisconnect(list).first);
        assertFalse(ScheduleRequest.isDisconnected(list).first);
    }
}
