package com.zaltetro.lib;

import static org.junit.Assert.*;

import android.content.Context;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFMainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Host.reset(LibStatics.ALL);
	}

	@Test
	public void visitorLogsInAndOut() {
		KFAPIs.visitorLogin(context);
		assertTrue(Host.waitFor(KFAPIs::isConnected, 10000));
		assertTrue(KFAPIs.hasUserOnceLogined(context));
		KFAPIs.Logout(context);
		assertTrue(Host.waitFor(() -> !KFAPIs.isConnected(), 10000));
		assertFalse(KFAPIs.hasUserOnceLogined(context));
	}
}
