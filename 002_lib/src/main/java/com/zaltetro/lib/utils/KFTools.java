/*
 * Holds the server host, port and debug flag read from KFAPIs, the service addresses built from
 * that host, and the XML namespaces the workgroup, validation, FAQ, menu, robot and tag packets
 * use. Two helpers wrap work for KFMainService in explicit intents and start it. The derived
 * addresses are static initializers, which run in declaration order. Each one is therefore
 * computed once from the value APP_DOMAIN has at that moment.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFMainService;

/**
 * Server addresses and protocol names, taken from KFAPIs when this class is first used.
 */
public class KFTools {
	public static String APP_NAME = "zaltetro";
	public static String APP_DOMAIN = KFAPIs.HOST;
	public static int APP_PORT = KFAPIs.Port;
	public static boolean APP_DEBUG = KFAPIs.DEBUG;

	public static String APP_AT_DOMAIN = "@" + APP_DOMAIN;
	public static String APP_AT_WORKGROUP_DOMAIN = "@workgroup." + APP_DOMAIN;
	public static String ZALTETRO_ROBOT_DOMAIN = "robot." + APP_DOMAIN;
	public static String ZALTETRO_SHOW_FAQ_DOMAIN = "faq." + APP_DOMAIN;
	public static String ZALTETRO_SHOW_MENU_DOMAIN = "menu." + APP_DOMAIN;
	public static String ZALTETRO_VALIDATE_APPKEY_DOMAIN = "validate." + APP_DOMAIN;
	public static String ZALTETRO_TAG_DOMAIN = "tag." + APP_DOMAIN;

	public static final String ZALTETRO_WORKGROUP_NAMESPACE = "http://jabber.org/protocol/workgroup";
	public static final String ZALTETRO_VALIATE_NAMESPACE = "http://jabber.org/protocol/validate";
	public static final String ZALTETRO_FAQ_NAMESPACE = "http://jabber.org/protocol/workgroup#faq";
	public static final String ZALTETRO_MENU_NAMESPACE = "http://jabber.org/protocol/workgroup#menu";
	public static final String ZALTETRO_ROBOT_NAMESPACE = "http://jabber.org/protocol/workgroup#robot";
	public static final String ZALTETRO_TAG_NAMESPACE = "http://jabber.org/protocol/workgroup#tag";

	/**
	 * setClass makes the intent explicit, so it reaches KFMainService whatever the action string
	 * is. The action is the only thing the service is given.
	 */
	public static void startSvcIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setClass(context, KFMainService.class);
		context.startService(intent);
	}

	/**
	 * Hands a received message to the service, which notifies and fetches voice files.
	 */
	public static void startSvcXMPPMsg(Context context, String message, String from, String type) {
		// The three values travel as extras under the keys "message", "from" and "type". Anything
		// that reads this intent has to use the same keys.
		Intent intent = new Intent(KFMainService.ACTION_XMPP_MESSAGE_RECEIVED);
		intent.setClass(context, KFMainService.class);
		intent.putExtra("message", message);
		intent.putExtra("from", from);
		intent.putExtra("type", type);
		context.startService(intent);
	}
}
