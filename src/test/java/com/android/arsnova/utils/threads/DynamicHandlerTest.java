/*
 * Checks that a message added under a key reaches every DynamicHandler registered under that key,
 * delivered through the main looper.
 */
package com.android.arsnova.utils.threads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicHandlerTest {

    @Test
    public void aMessageReachesEveryHandlerOfItsKey() {
        final List<Integer> received = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DynamicHandler.register(new DynamicHandler("planning") {
                @Override
                public void handleMessage(Message message) {
                    received.add(message.arg1);
                }
            });
        }

        // The integer given here arrives as the message's arg1.
        DynamicHandler.addMessage(7, "planning");
        // Robolectric's paused main looper holds posted messages until it is idled, so nothing is
        // handled before this line.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(7, 7), received);
    }
}
