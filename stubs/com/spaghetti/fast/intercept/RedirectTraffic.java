// Stand-in for com.spaghetti.fast.intercept.RedirectTraffic, outside code that no registry serves: gives a URL
// back as it is, or, when the system property redirect.server (e.g. http://host:port) is set, the same path and
// query on that server, so the SDK's requests reach the local stand-in server with the URLs in the code unchanged.
package com.spaghetti.fast.intercept;

import java.net.MalformedURLException;
import java.net.URL;

public final class RedirectTraffic {

    public static URL checkConnection(URL url) throws MalformedURLException {
        String server = System.getProperty("redirect.server");
        return server == null ? url : new URL(server + url.getFile());
    }
}
