/*
 * Checks that the package's launcher intent resolves to MenuActivity, and that each of the three
 * level buttons starts its own level activity.
 */
package br.com.sp.fjgn.vinteumpalitos10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launcherOpensMenuAndEachButtonOpensItsLevel() {
		Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("br.com.sp.fjgn.vinteumpalitos10");
		// Resolving through the package manager checks the manifest's launcher entry, not just
		// that the class exists.
		ComponentName launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(inicio, 0).activityInfo.getComponentName();
		assertEquals(MenuActivity.class.getName(), launcher.getClassName());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertNivel(menu, R.id.btnNivel1, VinteUmPalitosEasyActivity.class);
		assertNivel(menu, R.id.btnNivel2, VinteUmPalitosAverageActivity.class);
		assertNivel(menu, R.id.btnNivel3, VinteUmPalitosActivity.class);
	}

	private static void assertNivel(MenuActivity menu, int botao, Class<? extends Activity> nivel) {
		menu.findViewById(botao).performClick();
		// getNextStartedActivity takes the queued intent off the queue, so each click is checked
		// only against the start it caused.
		assertEquals(nivel.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
