/*
 * Starts the local servers, opens the app's launcher screen, and keeps opening whatever activity
 * the current screen started. open builds each screen through setup and idles the main looper.
 * printTexts then walks the last screen's view tree depth first.
 */
package launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevel.android.child.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in servers, then does a launcher's part: opens the
 * app's launcher activity (MainActivity) and follows the screens it opens, and prints the screen
 * reached and its texts. Not a test; run with mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();

        Context context = RuntimeEnvironment.getApplication();
        // The app has two launcher entries; this taps the app's own (MainActivity), not the browser's
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, MainActivity.class.getName());
        Activity activity = open(intent);

        // Follow the screens the app opens by itself
        Intent next;
        // Only the first activity each screen starts is followed; the loop ends at a screen that
        // starts none.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = open(next);
        }

        System.out.println("Screen: " + activity.getClass().getName());
        if (activity.getTitle() != null) {
            System.out.println("  title: " + activity.getTitle());
        }
        printTexts(activity.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; its class is loaded by name and must be an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opens " + screen.getName());
        // setup takes the screen through create, start and resume and makes it visible, with this
        // intent.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work the screen posted while starting, so any activity it starts from there is
        // queued before the loop checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is not shown, or has no visible part on screen, is skipped along with its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order, so texts print in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
