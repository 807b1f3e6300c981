package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.MainActivity;

import org.junit.Test;

public class SignInTest extends AppTest {

	@Test
	public void signInOpensTheMainScreenWithTheFirstWatch() {
		bindWatch(PARENT, "13900000001");
		Intent next = signIn(PARENT, PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000001", DataManager.getInstance().getSelectedBinding().getTermId());
	}

	@Test
	public void anAccountWithNoWatchIsSentToBinding() {
		Intent next = signIn(OTHER, PASSWORD);
		assertEquals(BindingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FIRST_BINDING", false));
	}
}
