/*
 * Stand-in for the OML client library's collector connection, which no registry serves. start()
 * connects over TCP to "host:port" and sends the OML text protocol's header; its sinks' rows then
 * follow on the same connection.
 */
package oml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class OmlSink {

	private final String appName;
	private final String domain;
	private final String senderId;
	private final String uri;
	private final List<String> names = new ArrayList<String>();
	private final List<DataSink> sinks = new ArrayList<DataSink>();
	private Socket socket;
	private Writer out;
	long startTime;

	public OmlSink(String appName, String domain, String senderId, String uri) {
		this.appName = appName;
		this.domain = domain;
		this.senderId = senderId;
		this.uri = uri;
	}

	public void addSink(String name, DataSink sink) {
		names.add(name);
		sinks.add(sink);
		sink.owner = this;
		sink.schema = sinks.size();
	}

	/** Connects and sends the header; false when the server can't be reached. */
	public boolean start() {
		int colon = uri.lastIndexOf(':');
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(uri.substring(0, colon), Integer.parseInt(uri.substring(colon + 1))),
					5000);
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			startTime = System.currentTimeMillis();
			StringBuilder header = new StringBuilder("protocol: 4\ndomain: " + domain + "\nstart-time: "
					+ startTime / 1000 + "\nsender-id: " + senderId + "\napp-name: " + appName + "\n");
			for (int i = 0; i < sinks.size(); i++) {
				header.append("schema: ").append(i + 1).append(' ').append(names.get(i));
				for (Column column : sinks.get(i).columns) {
					header.append(' ').append(column.name).append(':').append(column.type.protocolName);
				}
				header.append('\n');
			}
			header.append("content: text\n\n");
			send(header.toString());
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	synchronized void send(String text) {
		if (out == null) return;
		try {
			out.write(text);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	public synchronized void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
		out = null;
	}
}
