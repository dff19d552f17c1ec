package phone.com.belvilio;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in server (stubs/server) once per test JVM, in its own JVM, and stops it when the tests end.
 * The test JVM resolves the app's hosts to this machine through stubs/hosts (jdk.net.hosts.file in the pom).
 */
public final class StandIn {
	private static Process server;

	private StandIn() {
	}

	public static synchronized void start() throws Exception {
		// Robolectric may load this class more than once (one copy per sandbox): the flag is JVM-wide.
		if (System.getProperty("standin.started") != null) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// It listens on the address that stubs/hosts gives the app's hosts.
		String bind = InetAddress.getByName("api.bargainhub.example").getHostAddress();
		server = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-Dstandin.bind=" + bind, "stubs/server/StandInServer.java",
				System.getProperty("standin.keystore"), "changeit", "stubs/server/data")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		String line = out.readLine();
		if (!"READY".equals(line)) {
			server.destroy();
			server = null;
			throw new IllegalStateException("stand-in server did not start: " + line);
		}
		final Process started = server;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		System.setProperty("standin.started", "true");
	}
}
