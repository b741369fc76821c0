// Stand-in for the game's version server (not here), on 127.0.0.1. It reads each request in the
// form ShadowCheckVersion writes, compares the app's apk, library and resource versions with the
// ones it was given, and answers for each the offer's check result (90 must, 89 recommended) with
// the target version and the package's URL on the file server, or 0 when the app is up to date.
// The offer* calls write the packages (an APK, a library zip, a resource zip) into the file
// server's folder.
package host;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VersionServer implements AutoCloseable {
	public static final int MUST = 90;
	public static final int RECOMMEND = 89;

	/** One part's offer: the version the server has, how it is offered, and where it lies. */
	public static class Offer {
		public int version = 1;
		public int code = MUST;
		public String url = "";
	}

	public final Offer apk = new Offer();
	public final Offer res = new Offer();
	public final Offer lib = new Offer();
	public int requests = 0;
	private final FileServer files;
	private final ServerSocket socket;
	private final Thread thread;

	public VersionServer(int port, FileServer files) throws IOException {
		this.files = files;
		socket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						answer(client);
					} catch (IOException e) {
						// closed, or the client went away: wait for the next one
					}
				}
			}
		}, "version-server");
		thread.setDaemon(true);
		thread.start();
	}

	private void answer(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		in.readInt();
		int apkVersion = in.readInt();
		int libVersion = in.readInt();
		int resVersion = in.readInt();
		in.readInt();
		requests++;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(0);
		write(out, apk, apkVersion);
		write(out, res, resVersion);
		write(out, lib, libVersion);
		DataOutputStream reply = new DataOutputStream(client.getOutputStream());
		reply.writeInt(4 + body.size());
		reply.write(body.toByteArray());
		reply.flush();
	}

	private static void write(DataOutputStream out, Offer offer, int appVersion) throws IOException {
		boolean newer = appVersion < offer.version;
		byte[] url = (newer ? offer.url : "").getBytes(StandardCharsets.UTF_8);
		out.writeInt(newer ? offer.code : 0);
		out.writeInt(offer.version);
		out.writeInt(url.length);
		out.write(url);
	}

	/** Offers an APK of this version; without a URL the app is told to go to the app store. */
	public void offerApk(int version, int code, boolean withUrl) throws IOException {
		String name = "game_" + version + ".apk";
		write(new File(files.root, name), ("APK " + version).getBytes(StandardCharsets.UTF_8));
		set(apk, version, code, withUrl ? files.url(name) : "");
	}

	/** Offers a resource zip: data/ResVersion.xml of this version and one game file. */
	public void offerRes(int version, int code) throws IOException {
		String name = "res_" + version + ".zip";
		write(new File(files.root, name), zip("data/ResVersion.xml", "<ResVersion value=\"" + version + "\" />",
				"map/level1.txt", "level 1 of resource version " + version));
		set(res, version, code, files.url(name));
	}

	/**
	 * Offers a library zip: dfj.so and LibVersion.xml with its MD5 (a wrong one unless md5Matches).
	 * The game library is not here: dfj.so is a copy of a small shared library of the JDK that
	 * runs this, so that System.load takes it on this machine.
	 */
	public void offerLib(int version, int code, boolean md5Matches) throws Exception {
		String name = "lib_" + version + ".zip";
		byte[] so = library();
		String md5 = md5Matches ? md5(so) : "0123456789abcdef0123456789abcdef";
		write(new File(files.root, name), zip("dfj.so", so,
				"LibVersion.xml", "<LibVersion><Version value=\"" + version + "\" /><MD5 value=\"" + md5 + "\" /></LibVersion>"));
		set(lib, version, code, files.url(name));
	}

	private static void set(Offer offer, int version, int code, String url) {
		offer.version = version;
		offer.code = code;
		offer.url = url;
	}

	/** The MD5 as LibVersion.xml gives it and UpgradeUtils compares it: 32 hex digits. */
	public static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/** The dfj.so that offerLib packs. */
	public static byte[] library() throws IOException {
		return Files.readAllBytes(Paths.get(System.getProperty("java.home"), "lib", "libsyslookup.so"));
	}

	/** A zip of name, text or bytes, name, text or bytes... */
	public static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1]
						: ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	public static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
		try {
			// the port is free only once the thread has left accept()
			thread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
