package com.galrivio.softphone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Base of the job tests: each runs against fresh stand-ins, under Robolectric, the app's Android host here. */
@RunWith(JobTest.Runner.class)
public abstract class JobTest {

	/**
	 * android-all holds a few org.apache.http classes of its own that don't fit the httpclient 4.5 the app
	 * runs on here (new DefaultHttpClient() fails with them): the whole package comes from httpclient.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	@Before
	public void freshWorld() {
		JobSupport.freshWorld();
	}

	@After
	public void forgetSingletons() {
		JobSupport.forgetSingletons();
	}
}
