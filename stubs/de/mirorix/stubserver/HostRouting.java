/*
 * Stands in for the network between the app and the fixed hosts it names in its code, for
 * ContentStubServer.routeHostsHere(): a URLStreamHandlerFactory for http and https, installed once
 * in this JVM, that opens connections to the routing engine ("routing.example"), Nominatim
 * ("nominatim.openstreetmap.org"), the PDF and GPX service ("www.zendelix.com") and the image
 * servers (img/res, imgtesting/restesting.oastatic.com), the region blacklist's host (mobileapps.vendor.example), the map tile servers of MapLayer
 * (w0-w3 and f0-f3.zendelix.com) and the app's testing server (a host
 * under "testing.example", the host of the config://TestingServer/ entry of R.array.navigationItems)
 * at https://localhost:<port> of the stand-in, path and query unchanged. Any other host is opened by the JDK's own handlers as
 * before.
 */
package de.mirorix.stubserver;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HostRouting {

	private static final Set<String> HOSTS = new HashSet<String>(Arrays.asList("routing.example", "nominatim.openstreetmap.org",
			"www.zendelix.com", "img.oastatic.com", "res.oastatic.com", "imgtesting.oastatic.com", "restesting.oastatic.com",
			"mobileapps.vendor.example"));

	/**
	 * The system property holding the port of the stand-in the hosts go to. The JVM takes one
	 * factory only, and under Robolectric each sandbox loads this class anew, so the port is kept
	 * where every copy of the handler reads it.
	 */
	private static final String PORT = "de.mirorix.stubserver.port";
	/** URLs made before the factory, which carry the JDK's own handlers on to URLs made from them. */
	private static URL jdkHttp;
	private static URL jdkHttps;

	/** Sends the hosts to the stand-in on the port from now on (installs the factory the first time). */
	static synchronized void routeTo(int standInPort) {
		boolean installed = System.getProperty(PORT) != null;
		System.setProperty(PORT, Integer.toString(standInPort));
		if (!installed) {
			try {
				jdkHttp = new URL("http://localhost/");
				jdkHttps = new URL("https://localhost/");
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
			// The JDK allows this factory to be set only once per JVM and throws an Error on a
			// second call, which the port property guards against. Returning null for other
			// protocols keeps the JDK's own handlers for them.
			URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new Handler(80)
					: protocol.equals("https") ? new Handler(443) : null);
		}
	}

	private static class Handler extends URLStreamHandler {

		private final int defaultPort;

		Handler(int defaultPort) {
			this.defaultPort = defaultPort;
		}

		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			return target(url).openConnection();
		}

		@Override
		protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
			return target(url).openConnection(proxy);
		}

		@Override
		protected int getDefaultPort() {
			return defaultPort;
		}

		/** The URL on the stand-in for a routed host, else the same URL with the JDK's handler. */
		private static URL target(URL url) throws MalformedURLException {
			if (HOSTS.contains(url.getHost()) || url.getHost().endsWith(".testing.example") || url.getHost().matches("[wf][0-3]\\.zendelix\\.com")) {
				return new URL(jdkHttps, "https://localhost:" + System.getProperty(PORT) + url.getFile());
			}
			return new URL(url.getProtocol().equals("https") ? jdkHttps : jdkHttp, url.toExternalForm());
		}
	}
}
