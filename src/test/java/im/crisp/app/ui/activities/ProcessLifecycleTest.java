/*
 * Checks that the socket follows the process lifecycle. It must disconnect a moment after the last
 * activity stops and connect again on return. The test instance subscribes itself to the default
 * EventBus and counts both socket events. It then drives MainActivity through stop and back,
 * waiting on the counters each time.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;

import im.crisp.app.Launcher;
import im.crisp.app.network.bus.socket.SocketConnectedEvent;
import im.crisp.app.network.bus.socket.SocketDisconnectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProcessLifecycleTest {

    /**
     * Atomic counters, because the events can be posted from a thread other than the test thread,
     * while await reads the counts.
     */
    private final AtomicInteger connects = new AtomicInteger();
    private final AtomicInteger disconnects = new AtomicInteger();

    @Subscribe
    public void onSocketConnected(SocketConnectedEvent event) {
        connects.incrementAndGet();
    }

    @Subscribe
    public void onSocketDisconnected(SocketDisconnectedEvent event) {
        disconnects.incrementAndGet();
    }

    @Test
    public void leavingTheAppDisconnectsTheSocketAndComingBackReconnectsIt() throws Exception {
        Launcher.installProviders(RuntimeEnvironment.getApplication());
        StandInSession.signIn();
        // Registered after sign-in, so the counts start from here: the first connect is expected
        // to be 1.
        EventBus.getDefault().register(this);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            StandInSession.await(() -> connects.get() == 1);

            // The process counts as stopped a moment after its last activity
            controller.pause().stop();
            // Moves the main looper clock on by one second and runs the delayed tasks that fall
            // due, which includes the delayed stop.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            StandInSession.await(() -> disconnects.get() == 1);

            controller.start().resume();
            StandInSession.await(() -> connects.get() == 2);
            // Coming back must only reconnect. A second disconnect would mean the return also tore
            // the socket down.
            assertEquals(1, disconnects.get());
        } finally {
            // Unregistered in finally, so the default bus keeps no reference to this instance
            // after the test, even when an await fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
