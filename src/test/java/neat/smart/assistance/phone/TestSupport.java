/*
 * Gives the screen tests one HostStandIn for the whole run, a login against it, and a loop that
 * runs the main looper until a condition holds. host() must run before each test's screens: it
 * resets the host, resets the previous test's core when the core has changed, and empties
 * MessageManager's listener map. It then registers the application again for HA_CMDID_IAS.
 */
package neat.smart.assistance.phone;

import android.os.Looper;

import com.dalravex.assistance.manager.MessageManager;
import com.dalravex.assistance.manager.ZytCore;
import com.dalravex.assistance.utils.ServiceUtil;
import com.tcxy.assistance.HA_CMDID_E;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.HostStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: the host stand-in (one per test run, reset for each test), waiting
 * while the main looper runs, and a logged-in home screen.
 */
public class TestSupport {

    /**
     * Started once and kept across tests in this JVM; after the first start, host() only resets
     * it.
     */
    private static HostStandIn host;
    /**
     * The core seen by the previous host() call. It is compared by identity to notice that a new
     * application brought a new core.
     */
    private static ZytCore lastCore;

    /** The stand-in, back in its first state; the listeners of earlier tests'
     * screens dropped (this test's application keeps its own). */
    public static HostStandIn host() throws Exception {
        if (host == null) {
            host = HostStandIn.start();
        }
        host.reset();
        // An earlier test's connection still delivers its screens' replies: close it.
        ZytCore core = ServiceUtil.getService().getZytCore();
        if (lastCore != null && lastCore != core) {
            lastCore.reset();
        }
        lastCore = core;
        // listeners is a static field reached by reflection, and it is cleared while its own lock
        // is held.
        Field field = MessageManager.class.getDeclaredField("listeners");
        field.setAccessible(true);
        synchronized (field.get(null)) {
            ((Map<?, ?>) field.get(null)).clear();
        }
        // The clear above removed every listener, the application included, so the application is
        // registered again for IAS messages.
        MessageManager.register(HA_CMDID_E.HA_CMDID_IAS.toString(), MyApplication.getInstance());
        return host;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is on the wall clock, so the 20 ms sleeps between rounds count toward the
        // 20 s. Each round first runs every due main-looper task and then checks the condition.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in to the stand-in gateway as the LAN login does (lanIp "" for the cloud path). */
    public static void login(String lanIp) throws Exception {
        host();
        // login returns an empty string on success. The port comes from the zyt.gateway.port
        // system property, and parseInt throws if that property is unset.
        assertEquals("", ServiceUtil.getService().getZytCore().login("127.0.0.1",
                Integer.parseInt(System.getProperty("zyt.gateway.port")), "demo", "123456", lanIp));
        MyApplication.getInstance().setUsername("demo");
    }

    /** The home screen after a login, once every polled device shows its state. */
    public static ActivityController<MainActivity> openMain(String lanIp) throws Exception {
        login(lanIp);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
