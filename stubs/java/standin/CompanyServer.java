package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the company server (the real one cannot be had), listening on 127.0.0.1 only.
 * HTTP (GET; path taken from the request, so proxy-style requests for http://data.server.example/
 * work too): the files of the data folder (GENDIR.TXT, the settings <firma>/<firma>_<pobocka>.cfg
 * and <firma>/<dealer>.cfg, <gendir>/<data file>), and <gendir>/PDA.PLX built on request from that
 * folder's files; a missing file gets 404 with an HTML body. Order server (MOS, Client.java): login
 * with the user and password of the data folder's MOS.properties, GENDIR, GETPLXFILE, EMAIL or
 * "<command> ObjX.rve", and order header, order line and task records, which are appended to the
 * received file. Every reply is ASCII text ended by a 0 byte.
 *
 * Start: java -cp target/test-classes standin.CompanyServer [dataDir [httpPort [mosPort [received]]]]
 */
public class CompanyServer {
	private final File dataDir;
	private final File received;
	private ServerSocket http, mos;
	/** For tests: an order server record containing this text is refused (answered 1, not stored). */
	public volatile String refuse;
	/** For tests: the order server's PLX archive, and each HTTP file longer than this, end this many bytes early and the connection closes. */
	public volatile int cut;

	public CompanyServer(File dataDir, File received) {
		this.dataDir = dataDir;
		this.received = received;
	}

	public static void main(String[] args) throws Exception {
		CompanyServer s = new CompanyServer(new File(args.length > 0 ? args[0] : "stubs/data"),
				new File(args.length > 3 ? args[3] : "target/received-orders.txt"));
		s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, args.length > 2 ? Integer.parseInt(args[2]) : 4567);
		System.out.println("HTTP on 127.0.0.1:" + s.httpPort() + ", MOS on 127.0.0.1:" + s.mosPort()
				+ ", data " + s.dataDir + ", received orders in " + s.received);
		Thread.currentThread().join();
	}

	/** Starts both servers (port 0 = any free port). */
	public void start(int httpPort, int mosPort) throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = new ServerSocket(httpPort, 50, lo);
		mos = new ServerSocket(mosPort, 50, lo);
		accept(http, true);
		accept(mos, false);
	}

	public int httpPort() {
		return http.getLocalPort();
	}

	public int mosPort() {
		return mos.getLocalPort();
	}

	public void stop() throws Exception {
		http.close();
		mos.close();
	}

	private void accept(final ServerSocket server, final boolean isHttp) {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					final Socket s = server.accept();
					Thread w = new Thread(() -> {
						try (Socket c = s) {
							if (isHttp) serveHttp(c);
							else serveMos(c);
						} catch (Exception e) {
							System.err.println("stand-in: " + e);
						}
					});
					w.setDaemon(true);
					w.start();
				} catch (Exception e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private String genDir() throws Exception {
		String s = new String(Files.readAllBytes(new File(dataDir, "GENDIR.TXT").toPath()), StandardCharsets.US_ASCII);
		return s.trim();
	}

	// a request path below the data folder, names matched ignoring case; PDA.PLX is built from its folder
	private byte[] file(String path) throws Exception {
		if (path.contains("..") || path.contains("\\")) return null;
		File f = dataDir;
		for (String part : path.split("/")) {
			File next = new File(f, part);
			for (String name : f.isDirectory() ? f.list() : new String[0])
				if (name.equalsIgnoreCase(part)) next = new File(f, name);
			f = next;
		}
		if (f.isFile()) return Files.readAllBytes(f.toPath());
		if (f.getName().equalsIgnoreCase("PDA.PLX") && f.getParentFile().isDirectory()) return PlxArchive.build(f.getParentFile());
		return null;
	}

	private void serveHttp(Socket c) throws Exception {
		InputStream in = c.getInputStream();
		String request = line(in);
		while (line(in).length() > 0) {
		}
		String[] parts = request.split(" ");
		String target = parts.length > 1 ? parts[1] : "/";
		if (target.startsWith("http://")) target = target.substring(target.indexOf('/', 7) < 0 ? target.length() : target.indexOf('/', 7));
		byte[] body = parts[0].equals("GET") ? file(target.replaceFirst("^/+", "")) : null;
		String status = "200 OK", type = target.toUpperCase().endsWith(".PLX") ? "application/octet-stream" : "text/plain; charset=utf-8";
		if (body == null) {
			status = "404 Not Found";
			type = "text/html";
			body = ("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">\r\n<html><head><title>404 Not Found</title></head>"
					+ "<body><h1>Not Found</h1></body></html>\r\n").getBytes(StandardCharsets.US_ASCII);
		}
		OutputStream out = c.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body, 0, body.length - (status.startsWith("200") && body.length > cut ? cut : 0));
		out.flush();
	}

	private static String line(InputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') sb.append((char) b);
		}
		return sb.toString();
	}

	private void serveMos(Socket c) throws Exception {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(new File(dataDir, "MOS.properties").toPath())) {
			p.load(in);
		}
		InputStream in = c.getInputStream();
		OutputStream out = c.getOutputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int step = 0;
		boolean userOk = false;
		while (true) {
			byte[] msg = message(c, in, buf);
			if (msg == null) return;
			if (msg.length == 1 && (msg[0] == 1 || msg[0] == 2)) continue; // confirmation: no answer
			String text = new String(msg, StandardCharsets.UTF_8);
			if (step == 0) {
				userOk = text.equals(p.getProperty("User"));
				reply(out, userOk ? "0" : "1");
				step = 1;
			} else if (step == 1) {
				boolean ok = userOk && text.equals(p.getProperty("Pass"));
				reply(out, ok ? "0" : "2");
				if (!ok) return;
				step = 2;
			} else if (text.startsWith("GENDIR: ")) {
				reply(out, "GENDIR: " + genDir() + "\r\n");
			} else if (text.startsWith("GETPLXFILE: ")) {
				String dir = text.substring(text.lastIndexOf('\\') + 1).trim();
				byte[] plx = dir.length() > 0 && !dir.contains("..") && new File(dataDir, dir).isDirectory()
						? PlxArchive.build(new File(dataDir, dir)) : new byte[0];
				reply(out, String.valueOf(plx.length));
				out.write(plx, 0, plx.length - cut);
				out.flush();
				if (cut > 0) return;
			} else if (isRecord(text) && refuse != null && text.contains(refuse)) {
				reply(out, "1");
			} else if (isRecord(text)) {
				synchronized (this) {
					try (FileOutputStream f = new FileOutputStream(received, true)) {
						f.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
					}
				}
				reply(out, "0");
			} else if (text.startsWith("EMAIL: ") || text.endsWith(" ObjX.rve")) {
				reply(out, "0");
			} else {
				reply(out, "9");
			}
		}
	}

	private static void reply(OutputStream out, String text) throws Exception {
		out.write((text + "\0").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	// an order header (1), order line (2) or task (5) whose last field is the length of the text before it
	private static boolean isRecord(String s) {
		if (s.length() < 2 || "125".indexOf(s.charAt(0)) < 0 || s.charAt(1) != '\t') return false;
		int tab = s.lastIndexOf('\t');
		try {
			return Integer.parseInt(s.substring(tab + 1)) == tab;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The next message: a lone confirmation byte, a complete record, or else whatever arrives until
	 * the line is quiet for a moment (login, commands). Null at the end of the stream.
	 */
	private static byte[] message(Socket c, InputStream in, ByteArrayOutputStream buf) throws Exception {
		byte[] chunk = new byte[8192];
		c.setSoTimeout(0);
		while (true) {
			byte[] have = buf.toByteArray();
			if (have.length > 0 && (have[0] == 1 || have[0] == 2)) {
				buf.reset();
				buf.write(have, 1, have.length - 1);
				return new byte[] { have[0] };
			}
			String text = new String(have, StandardCharsets.UTF_8);
			boolean record = text.length() >= 2 && "125".indexOf(text.charAt(0)) >= 0 && text.charAt(1) == '\t';
			if (have.length > 0 && (!record || isRecord(text))) {
				if (record) {
					buf.reset();
					return have;
				}
				c.setSoTimeout(300);
			}
			int n;
			try {
				n = in.read(chunk);
			} catch (SocketTimeoutException e) {
				buf.reset();
				return have;
			}
			if (n < 0) return have.length > 0 ? have : null;
			buf.write(chunk, 0, n);
		}
	}
}
