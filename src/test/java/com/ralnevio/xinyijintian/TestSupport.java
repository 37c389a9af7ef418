/*
 * Static helpers the tests use. app returns the application instance, login stores a LoginBean
 * with the given id in the user preferences, await drives Robolectric's main looper while polling,
 * and localBroadcasts records matching local broadcasts into a list the test reads.
 */
package com.ralnevio.xinyijintian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevio.xinyijintian.base.BaseApplication;
import com.ralnevio.xinyijintian.data.LoginBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting on the main looper, the logged-in user, local broadcasts. */
public final class TestSupport {

    private TestSupport() {
    }

    public static BaseApplication app() {
        return BaseApplication.getInstance();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each turn runs pending main-looper work so posted messages are delivered, checks the
        // condition, fails once past the deadline, then sleeps 20 ms so background threads can
        // progress.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last turn still passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void login(String id) {
        LoginBean user = new LoginBean();
        user.id = id;
        app().getUserPreferences(app()).putObject("APP_USER_KEY", user);
    }

    /** Collects the local broadcasts of the given actions. */
    public static List<Intent> localBroadcasts(String... actions) {
        // Copy-on-write, because the receiver adds to the list on the main looper while tests
        // iterate or stream it.
        final List<Intent> received = new CopyOnWriteArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
