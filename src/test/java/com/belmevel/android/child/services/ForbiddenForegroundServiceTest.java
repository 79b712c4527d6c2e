/*
 * Checks the screen shown when a restricted app comes to the foreground. The test installs a game,
 * allows overlays and marks the session restricted. It then starts the service through its own
 * start helper and runs it in Robolectric with the intent it queued. The window manager's shadow
 * shows the overlay view being added and removed. The main looper's fake clock is advanced past
 * the one-minute allowance and the five-minute wait that follows it.
 */
package com.belmevel.android.child.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForbiddenForegroundServiceTest {

    @Test
    public void overlayCoversTheAppAndAllowsItOnceForAMinute() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // This label is what the overlay text names, so the expected message reads Game.
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        // Overlays are allowed before the service runs, because every assertion below looks for
        // the service's view in the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        Session.getInstance(app).setRestricted(true);

        ForbiddenForegroundService.start(app, "com.example.game");
        // start only queues an intent, so the service is built from that intent and sent a start
        // command; this way its start handling sees the package extra.
        Intent intent = shadowOf(app).getNextStartedService();
        ForbiddenForegroundService service = Robolectric.buildService(ForbiddenForegroundService.class, intent)
                .create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        View overlay = windows.getViews().get(0);
        assertEquals("Your time is over: Game is not allowed now",
                ((TextView) overlay.findViewById(R.id.service_forbidden_text)).getText().toString());
        Button allow = (Button) overlay.findViewById(R.id.service_forbidden_temp_allow);
        assertEquals("Allow for 60 seconds", allow.getText().toString());

        // The click removes the overlay at once, which leaves the game free for the minute.
        allow.performClick();
        assertTrue(windows.getViews().isEmpty());

        // after the minute the overlay is back and a new allowance is refused for five minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, windows.getViews().size());
        allow = (Button) windows.getViews().get(0).findViewById(R.id.service_forbidden_temp_allow);
        assertFalse(allow.isEnabled());
        // The countdown may already have ticked once when the label is read, so both 5:00 and 4:59
        // are accepted.
        assertTrue(allow.getText().toString(), allow.getText().toString().matches("Can be allowed again in (5:00|4:59)"));
        // A click on the disabled button changes nothing, and the overlay stays.
        allow.performClick();
        assertEquals(1, windows.getViews().size());

        // Another 300 seconds end the wait; the same button object is enabled again with its first
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(allow.isEnabled());
        assertEquals("Allow for 60 seconds", allow.getText().toString());
    }
}
