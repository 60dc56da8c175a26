package com.galrivio.softphone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.mvp.model.VoiceMailInfo;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.incall.InCallCardActivity;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.Login_AllOauth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import sipstub.SipStandIn;

/**
 * What the job tests share: a fresh world for each test (the web API stand-in, the SIP stand-in, the app's
 * static singletons that would keep the previous test's database), waiting for the app's background requests,
 * and a signed-in user.
 */
public final class JobSupport {

	/** Singletons that keep a Context or a database across tests in one Robolectric sandbox. */
	private static final String[] SINGLETONS = {
			"com.galrivio.softphone.db.DBAdapter",
			"com.galrivio.softphone.db.DatabaseHelper",
			"com.galrivio.softphone.check_phone_number.BBData$DBOperator",
			"com.galrivio.softphone.db.DBMoboCallRuleTool",
			"com.galrivio.softphone.utils.bluetooth.BluetoothWrapper",
			"com.galrivio.softphone.utils.keyguard.KeyguardWrapper",
	};

	private JobSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Before each test: the stand-ins start over. */
	public static void freshWorld() {
		app().registerActivityLifecycleCallbacks(OPENED);
		StubServer.start();
		StubServer.reset();
		SipStandIn.resetServer();
		// the voicemail store keeps the database it opened when its class loaded, in this sandbox an earlier
		// test's: it gets this test's
		try {
			Field db = VoiceMailInfo.class.getDeclaredField("db");
			db.setAccessible(true);
			db.set(null, DBAdapter.getInstance(app()).open());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * After each test: no singleton survives into the next test, whose Application (created before the test)
	 * builds them anew.
	 */
	public static void forgetSingletons() {
		hangUpCallsLeftUp();
		waitForQuietRequests();
		stopTimers();
		for (String name : SINGLETONS) {
			try {
				for (Field field : Class.forName(name).getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
							&& (field.getType().getName().equals(name) || SQLiteDatabase.class.equals(field.getType())
									|| SQLiteOpenHelper.class.isAssignableFrom(field.getType()))) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		MainTabActivity.service = null;
		InCallCardActivity.isCall = false;
		Config.ISCALL = false;
	}

	/** Runs the main looper (and so the app's request callbacks) until done holds; fails after 20 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The calls the SIP service keeps (ended ones too, until the next call). */
	public static SipCallSession[] calls() {
		try {
			return MainTabActivity.service.getCalls();
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	public static SipCallSession lastCall() {
		SipCallSession[] calls = calls();
		return calls[calls.length - 1];
	}

	/**
	 * Ends the calls a test left up, so their screens stop polling the call statistics on the app's pool,
	 * which the next test's app shares.
	 */
	private static void hangUpCallsLeftUp() {
		if (MainTabActivity.service == null) {
			return;
		}
		for (SipCallSession call : calls()) {
			if (!call.isAfterEnded()) {
				try {
					MainTabActivity.service.hangup(call.getCallId(), 0);
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
			}
		}
		idle(200);
	}

	/** Runs the main looper with its clock advanced by that much. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Every activity the test opened, so that their timers can be stopped when it ends. */
	private static final List<Activity> opened = new ArrayList<>();

	private static final Application.ActivityLifecycleCallbacks OPENED = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			opened.add(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	/**
	 * The screens' timers (the PIN countdown, the call clock) run on threads of their own and post to the main
	 * looper, which the next test's app shares: they end with the test, as they would with the app's process.
	 */
	private static void stopTimers() {
		for (Activity activity : opened) {
			for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Timer.class.equals(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
						try {
							field.setAccessible(true);
							Timer timer = (Timer) field.get(activity);
							if (timer != null) {
								timer.cancel();
							}
						} catch (ReflectiveOperationException e) {
							throw new AssertionError(e);
						}
					}
				}
			}
		}
		opened.clear();
	}

	/** Waits until the app's request pool has had no running request for 20 rounds of the main looper. */
	public static void waitForQuietRequests() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Config.pool;
		int[] quiet = new int[1];
		waitFor("the app's requests", () -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) > 20);
	}

	/** The next activity the app started, of the given class (others started before it are skipped). */
	public static Intent waitForStarted(Class<? extends Activity> cls) {
		final Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName() + " to start", () -> {
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens the activity of that intent as Android would, and runs its start-up. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * A user of the phone (country code, nation, national number) with an account, signed in through the app's
	 * own login chain (Login_AllOauth: token, PIN, callback, GetLiteByAppV2, language), which ends by starting the
	 * main screen; that screen is opened and returned.
	 */
	public static MainTabActivity signIn(String countryCode, String nationCode, String number) {
		String pin = StubServer.openAccount(countryCode, number);
		assertNotNull(pin);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new Login_AllOauth(host, countryCode, nationCode).authentication(new Handler(Looper.getMainLooper()), number,
				pin, "", true);
		Intent main = waitForStarted(MainTabActivity.class);
		connectSipService();
		return open(MainTabActivity.class, main);
	}

	/**
	 * Android creates the SIP service when the main screen starts and binds it; Robolectric does neither by
	 * itself, so the service is created here and its binder handed to whoever binds it. Returns the service.
	 */
	public static SipService connectSipService() {
		Intent intent = new Intent(app(), SipService.class);
		SipService service = Robolectric.buildService(SipService.class, intent).create().startCommand(0, 1).get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SipService.class),
				service.onBind(intent));
		return service;
	}
}
