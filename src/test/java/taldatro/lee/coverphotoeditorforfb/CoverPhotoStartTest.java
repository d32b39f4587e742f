/*
 * Checks the app's entry path: it finds the one launcher activity this package declares, builds it
 * under Robolectric, and clicks its start and my-creation buttons to confirm each one asks for the
 * expected next screen.
 */
package taldatro.lee.coverphotoeditorforfb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoverPhotoStartTest {

	/** The README's start command: the launcher activity, as the manifest names it, comes up. */
	@Test
	public void launcherOpensGalleryAndMyCreation() throws Exception {
		// setPackage limits the query to this app's own activities, so launchers from other
		// installed packages can't add matches.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity entry = Robolectric.buildActivity(launcher).setup().get();
		System.out.println("Entry screen up: " + entry.getLocalClassName());

		// getNextStartedActivity takes the intent off the shadow's queue, so the second click is
		// checked against its own intent and not the first one.
		entry.findViewById(R.id.start).performClick();
		assertEquals(Gallery.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		entry.findViewById(R.id.mycreation).performClick();
		assertEquals(MyCreation.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}
}
