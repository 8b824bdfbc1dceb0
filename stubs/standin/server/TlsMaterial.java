/*
 * Stand-in server's TLS material, made with the JDK's keytool at test time: a self-signed
 * certificate whose subjectAltName lists the stand-in's host names (server.p12) and a trust store
 * holding that certificate (trust.p12). The trust store is installed as the JVM's
 * javax.net.ssl.trustStore, which the platform's default trust manager reads when
 * TrustManagerFactory.init((KeyStore) null) runs (HttpAPIUtils, HttpSendFile), so the strict host
 * check and the trust check pass for those names and for nothing else.
 * <p>
 * Files go to -Dstandin.tls.dir, else ./target/standin-tls, else java.io.tmpdir/standin-tls, and
 * are reused while they cover the same names.
 */
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class TlsMaterial {

	static final String PASSWORD = "standin";
	private static final String ALIAS = "standin";

	final File keyStore;
	final File trustStore;

	private TlsMaterial(File dir) {
		keyStore = new File(dir, "server.p12");
		trustStore = new File(dir, "trust.p12");
	}

	static synchronized TlsMaterial ensure(List<String> hostNames) throws IOException, InterruptedException {
		File dir = directory();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		TlsMaterial tls = new TlsMaterial(dir);
		File marker = new File(dir, "names.txt");
		String names = String.join(",", hostNames);
		if (tls.keyStore.isFile() && tls.trustStore.isFile() && marker.isFile()
				&& names.equals(new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8).trim())) {
			return tls;
		}
		tls.keyStore.delete();
		tls.trustStore.delete();
		File cert = new File(dir, "server.cer");
		cert.delete();
		StringBuilder san = new StringBuilder("SAN=");
		for (int i = 0; i < hostNames.size(); i++) {
			san.append(i == 0 ? "" : ",").append("dns:").append(hostNames.get(i));
		}
		keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + hostNames.get(0), "-ext", san.toString(),
				"-keystore", tls.keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool("-exportcert", "-alias", ALIAS, "-keystore", tls.keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getPath(),
				"-keystore", tls.trustStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
		Files.write(marker.toPath(), names.getBytes(StandardCharsets.UTF_8));
		return tls;
	}

	private static File directory() {
		String configured = System.getProperty("standin.tls.dir");
		if (configured != null && !configured.isEmpty()) {
			return new File(configured);
		}
		File target = new File(System.getProperty("user.dir"), "target");
		if (target.isDirectory()) {
			return new File(target, "standin-tls");
		}
		return new File(System.getProperty("java.io.tmpdir"), "standin-tls");
	}

	private static void keytool(String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin" + File.separator + "keytool").getPath());
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		byte[] out = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
		}
	}

	/** Makes the JVM's default trust manager trust the stand-in's certificate. */
	void installTrustStore() {
		System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/**
	 * The server side context. Under Robolectric the Conscrypt provider is installed first, and
	 * the JDK's own TLS server then fails to initialise its EC groups, so Conscrypt serves when
	 * it is there.
	 */
	SSLContext serverContext() throws Exception {
		KeyStore ks;
		try {
			ks = KeyStore.getInstance("PKCS12", "SUN");
		} catch (Exception e) {
			ks = KeyStore.getInstance("PKCS12");
		}
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf;
		try {
			kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		} catch (Exception e) {
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		}
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = Security.getProvider("Conscrypt") != null
				? SSLContext.getInstance("TLS", "Conscrypt")
				: SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
