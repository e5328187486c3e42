package com.midedor.baselib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mobi.evmeria.lovetracker.AppTest;

public class MoreAppUtilsTest extends AppTest {

	private void storeList(String json) {
		BaseUtils.getSharedPreferences(app).edit().putString("moreapp_data", json).commit();
	}

	@Test
	public void hasUpdateWhenTheListHasANewerVersionOfThisApp() {
		storeList("[{\"name\":\"Other\",\"package_name\":\"com.example.other\",\"version_code\":9},"
				+ "{\"name\":\"Self\",\"package_name\":\"mobi.evmeria.lovetracker\",\"version_code\":2}]");
		assertTrue(MoreAppUtils.hasUpdate(app));
	}

	@Test
	public void noUpdateWhenThisAppIsCurrent() {
		storeList("[{\"name\":\"Self\",\"package_name\":\"mobi.evmeria.lovetracker\",\"version_code\":1}]");
		assertFalse(MoreAppUtils.hasUpdate(app));
	}
}
