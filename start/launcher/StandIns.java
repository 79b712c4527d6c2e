/*
 * Starts the three local servers and points the app's clients at them; this must happen before
 * anything reads those settings. Two are set through system properties, the third through
 * PdlpBackendCore.init.
 */
package launcher;

import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.evberel.backend.client.android.PdlpBackendCore;

import stubs.backend.BackendServer;
import stubs.filter.FilterServer;
import stubs.pdlp.PdlpServer;

/**
 * Starts the stand-ins of the outside servers (stubs/servers) on this machine, each on a free
 * port, and points the app's settings at them.
 */
final class StandIns {

    static void start() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the port actually bound.
        BackendServer backend = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, backend.url());
        System.out.println("Backend stand-in: " + backend.url());

        FilterServer filter = FilterServer.start(0);
        System.setProperty(FilterServer.URL_PROPERTY, filter.url());
        System.out.println("Web filter stand-in: " + filter.url());

        PdlpServer pdlp = PdlpServer.start(0);
        PdlpBackendCore.init(pdlp.url());
        System.out.println("PHP backend stand-in: " + pdlp.url());
    }
}
