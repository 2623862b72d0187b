// Part of a stand-in for the HR portal server that can't be had in tests: with
// -Djava.protocol.handler.pkgs=hrportal the JDK uses this handler for every https URL, and it
// opens plain http to 127.0.0.1 on the port PortalServer set in the "hrportal.port" property.
package hrportal.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        String port = System.getProperty("hrportal.port");
        if (port == null) {
            throw new IOException("hrportal.port is not set: PortalServer.start() was not called");
        }
        // getFile() is the path and query as written, a double slash included.
        return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
    }
}
