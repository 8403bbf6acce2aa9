/*
 * Subclasses override newConnection to set up listeners or send first packets on each connection
 * they are handed.
 */
package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Told of every new XMPP connection the library makes.
 */
public abstract class ConnectionChangeListener {
	public abstract void newConnection(XMPPConnection connection);
}
