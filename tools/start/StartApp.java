import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrivio.softphone.JobTest;
import com.galrivio.softphone.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's start under Robolectric (its Android host here): the web API stand-in is started, then Android's
 * own start-up runs - the Application named in the manifest, then the activity that the manifest marks
 * MAIN/LAUNCHER. The screen is saved as target/start/screen.png and the texts shown are printed.
 * Run by README's start command: mvn -B test -Dtest=StartApp
 */
@RunWith(JobTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
			String name = found.get(0).activityInfo.name;
			launch.setClassName(context, name);
			@SuppressWarnings("unchecked")
			Class<? extends android.app.Activity> cls = (Class<? extends android.app.Activity>) Class.forName(name);
			android.app.Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
			ShadowLooper.idleMainLooper();

			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File("target/start/screen.png");
			out.getParentFile().mkdirs();
			try (FileOutputStream stream = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("started " + name + "; screen saved to " + out.getAbsolutePath());
			printTexts(root);
		} finally {
			StubServer.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
