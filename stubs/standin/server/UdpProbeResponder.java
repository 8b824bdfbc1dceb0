/*
 * Stand-in for the server's UDP reachability answer: CheckIsConnectIternet sends a 41-byte probe
 * to the server address (and its "b-" twin) on Constants.serverPort and counts any reply as
 * "internet OK". This answers each probe on the loopback port with the probe itself.
 */
package standin.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class UdpProbeResponder {
	private final DatagramSocket socket;
	private final Thread thread;

	UdpProbeResponder(InetAddress host, int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(host, port));
		thread = new Thread(this::serve, "standin udp probe");
		thread.setDaemon(true);
	}

	void start() {
		thread.start();
	}

	private void serve() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				socket.send(new DatagramPacket(in.getData(), in.getOffset(), in.getLength(), in.getSocketAddress()));
			} catch (IOException e) {
				if (socket.isClosed()) {
					return;
				}
			}
		}
	}

	void stop() {
		socket.close();
	}
}
