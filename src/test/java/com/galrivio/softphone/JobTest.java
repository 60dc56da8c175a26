package com.galrivio.softphone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests: each runs against fresh stand-ins, under Robolectric, the app's Android host here. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@Before
	public void freshWorld() {
		JobSupport.freshWorld();
	}

	@After
	public void forgetSingletons() {
		JobSupport.forgetSingletons();
	}
}
