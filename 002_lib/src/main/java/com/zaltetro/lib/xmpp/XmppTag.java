/*
 * Keeps one process-wide copy of the user's tags and exchanges them with the tag service over
 * XMPP. registerListener has to be called with the KFXmppManager before connections are made. Each
 * new connection then gets a listener that swaps in any KFUserTagsEntity packet, and sends a GET
 * query for the stored tags. updateTag sends a single attribute as a SET when XmppWorkgroup is
 * connected. When it is not connected, it starts a visitor login instead. The setTag methods
 * change only the local copy.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFUserTagsEntity;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * The user's tags: kept as the tag service last reported them, and sent to it when set.
 */
public class XmppTag {
	/**
	 * Made by the first getInstance call; that call's context is the one kept, and later arguments
	 * are ignored.
	 */
	private static XmppTag instance;

	/**
	 * Used only to start a visitor login when updateTag finds no connection.
	 */
	private Context context;

	/**
	 * Starts as an empty entity, so getUserTags returns empty values rather than null until the
	 * first answer arrives.
	 */
	private KFUserTagsEntity tags = new KFUserTagsEntity();

	private XmppTag(Context context) {
		this.context = context;
	}

	public static XmppTag getInstance(Context context) {
		if (instance == null) {
			instance = new XmppTag(context);
		}
		return instance;
	}

	/**
	 * On each new connection the stored tags are asked for; the answer replaces the kept ones.
	 */
	public void registerListener(KFXmppManager manager) {
		manager.registerConnectionChangeListener(new ConnectionChangeListener() {
			@Override
			public void newConnection(XMPPConnection connection) {
				connection.addPacketListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {
						// The type filter guarantees this cast. The whole entity is replaced, so
						// local setTag changes made before an answer are overwritten by it.
						tags = (KFUserTagsEntity) packet;
					}
				}, new PacketTypeFilter(KFUserTagsEntity.class));
				// A null name makes this a GET that carries only the element, with no attribute.
				connection.sendPacket(new TagPacket("query-user-tag2", null, null));
			}
		});
	}

	public KFUserTagsEntity getUserTags() {
		return tags;
	}

	public void setTagNickname(String nickname) {
		tags.setNickname(nickname);
	}

	public void setTagSex(String sex) {
		tags.setSex(sex);
	}

	public void setTagLanguage(String language) {
		tags.setLanguage(language);
	}

	public void setTagCity(String city) {
		tags.setCity(city);
	}

	public void setTagProvince(String province) {
		tags.setProvince(province);
	}

	public void setTagCountry(String country) {
		tags.setCountry(country);
	}

	public void setTagOther(String other) {
		tags.setOther(other);
	}

	/**
	 * Sends one tag to the tag service, which answers with all the user's tags.
	 */
	public void updateTag(String name, String value) {
		// When not connected, this tag is not sent; only the login is started.
		if (XmppWorkgroup.isConnected()) {
			XmppWorkgroup.connection.sendPacket(new TagPacket("update-user-tag", name, value));
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	/**
	 * The type follows name: a null name gives a GET query, any other name a SET update. The
	 * packet always goes to the tag service address.
	 */
	class TagPacket extends IQ {
		private String element;
		private String name;
		private String value;

		TagPacket(String element, String name, String value) {
			this.element = element;
			this.name = name;
			this.value = value;
			this.setTo(KFTools.ZALTETRO_TAG_DOMAIN);
			this.setType(name == null ? IQ.Type.GET : IQ.Type.SET);
		}

		@Override
		public String getChildElementXML() {
			StringBuilder buf = new StringBuilder();
			// Example: element "update-user-tag", name "city", value "x" gives <update-user-tag
			// xmlns="(tag namespace)" city="x"/>. The attribute is left out when name is null.
			buf.append("<").append(element).append(" xmlns=\"").append(KFTools.ZALTETRO_TAG_NAMESPACE).append("\"");
			if (name != null) {
				buf.append(" ").append(name).append("=\"").append(XmppAccountManager.escapeXml(value)).append("\"");
			}
			buf.append("/>");
			return buf.toString();
		}
	}
}
