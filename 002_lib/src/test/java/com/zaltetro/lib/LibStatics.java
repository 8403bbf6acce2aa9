/*
 * Gathers the library's singleton classes into one array, which the tests' tearDown methods pass
 * to Host.reset so every test class resets the same set.
 */
package com.zaltetro.lib;

import com.zaltetro.OpenUDID.OpenUDID_manager;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.xmpp.XmppAccountManager;
import com.zaltetro.lib.xmpp.XmppTag;
import com.zaltetro.lib.xmpp.XmppWorkgroup;

/** The library's singletons, which outlive one test's application. */
public class LibStatics {
	public static final Class<?>[] ALL = { KFSettingsManager.class, XmppAccountManager.class, XmppWorkgroup.class,
			XmppTag.class, KFMessageHelper.class, KFXmppManager.class, OpenUDID_manager.class };
}
