// Stand-in for the game's file server (not here): serves one folder over HTTP on 127.0.0.1,
// Range requests (206) included, with Jetty's ResourceHandler.
package host;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.eclipse.jetty.http.content.HttpContent;
import org.eclipse.jetty.http.content.ResourceHttpContentFactory;
import org.eclipse.jetty.io.ByteBufferPool;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;

public class FileServer implements AutoCloseable {
	public final File root;
	public final int port;
	private final Server server;
	private static FileServer shared;

	/** The one file server of this JVM, on port (started on the first call). */
	public static synchronized FileServer shared(int port) throws Exception {
		if (shared == null) {
			shared = new FileServer(port);
		}
		return shared;
	}

	public FileServer(int port) throws Exception {
		this.port = port;
		root = Files.createTempDirectory("fileserver").toFile();
		server = new Server(new InetSocketAddress("127.0.0.1", port));
		ResourceHandler files = new ResourceHandler() {
			@Override
			protected HttpContent.Factory newHttpContentFactory(ByteBufferPool.Sized pool) {
				return new ResourceHttpContentFactory(getBaseResource(), getMimeTypes(), pool);
			}
		};
		files.setBaseResourceAsString(root.getAbsolutePath());
		files.setDirAllowed(false);
		server.setHandler(files);
		server.start();
	}

	public String url(String name) {
		return "http://127.0.0.1:" + port + "/" + name;
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
