/*
 * Test helper that logs in as a workgroup agent on its own XMPP connection and queues every
 * Message it receives. Tests use it to wait for, filter and send agent-side traffic. The
 * constructor announces availability to the server and to the workgroup. It then queries
 * online-status and drains the queue until a message with that extension arrives, or 5 s pass with
 * nothing. This means the workgroup has the agent before the test goes on. next() keeps Host
 * pumping while it waits, so the app side keeps working.
 */
package com.zaltetro.lib;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An agent of a workgroup on the stand-in server, played by a second XMPP connection. */
public class Agent {
	public static final String WORKGROUP = "http://jabber.org/protocol/workgroup";

	public final XMPPConnection connection;
	/**
	 * Filled by Smack's listener thread and read by the test thread, hence a concurrent queue.
	 */
	private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

	public Agent(String name, String password, String workgroup) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("support.example", 5222);
		// Presence is sent by hand only after the message listener is in place, so messages the
		// presence triggers are not lost.
		config.setSendPresence(false);
		// A dropped connection stays closed, so leave() ends the agent for good.
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.login(name, password, "desk");
		connection.addPacketListener(packet -> messages.add((Message) packet), new PacketTypeFilter(Message.class));
		connection.sendPacket(new Presence(Presence.Type.available));
		Presence available = new Presence(Presence.Type.available);
		available.setTo(workgroup + "@workgroup.support.example");
		connection.sendPacket(available);
		// the answer to a later request shows the presence has been taken
		IQ request = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<online-status xmlns='http://jabber.org/protocol/workgroup'/>";
			}
		};
		request.setTo(available.getTo());
		connection.sendPacket(request);
		try {
			// Messages without the online-status extension are thrown away. A 5 s poll that
			// returns null also ends the loop, without any error.
			for (Message m; (m = messages.poll(5, TimeUnit.SECONDS)) != null && m.getExtension("online-status", WORKGROUP) == null;) {
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next message the agent gets, running the host meanwhile. */
	public Message next() {
		// Returns null if nothing arrives within the 10 s that waitFor allows.
		Host.waitFor(() -> !messages.isEmpty(), 10000);
		return messages.poll();
	}

	/** The next message with the workgroup's extension of that name, passing over the others. */
	public Message next(String extension) {
		// Messages without the extension are consumed and lost. A null from next() ends the search
		// with null.
		for (Message message; (message = next()) != null;) {
			if (message.getExtension(extension, WORKGROUP) != null) {
				return message;
			}
		}
		return null;
	}

	/** Writes to the visitor of the session the thread names. */
	public void say(String workgroup, String thread, String body) {
		// Addressed to the workgroup rather than to the visitor; the thread is what picks the
		// session.
		Message message = new Message(workgroup + "@workgroup.support.example", Message.Type.chat);
		message.setThread(thread);
		message.setBody(body);
		connection.sendPacket(message);
	}

	public void send(Packet packet) {
		connection.sendPacket(packet);
	}

	public void leave() {
		connection.disconnect();
	}
}
