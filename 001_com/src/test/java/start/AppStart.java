/*
 * Runs the launch path once and records the screen it ends on. start waits on Host until another
 * activity is shown or LoadingActivity hides its loading layout, then lets Host settle. It then
 * prints every visible non-empty text depth-first, draws the decor view into an ARGB_8888 bitmap
 * written as target/start.png, and resets Host.
 */
package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lovetearcher.ui.LoadingActivity;
import com.garbevan.date.R;
import com.zaltetro.lib.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, the launcher's part only: launches LoadingActivity in Robolectric as the
 * launcher does, against the server stand-in, runs the host until the first screen the app routes
 * to shows (the guide on a first run), then prints that screen's texts and saves a picture of it.
 * Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoadingActivity loading = Host.launch(LoadingActivity.class, launcher);
		// Either condition ends the wait: a different activity in front, or the loading layout
		// gone on the loading screen itself.
		Host.waitFor(() -> Host.shown() != loading || loading.findViewById(R.id.loading_layout).getVisibility() == View.GONE, 15000);
		Host.settle();

		View screen = Host.shown().getWindow().getDecorView();
		System.out.println("shown: " + Host.shown().getClass().getSimpleName());
		print(screen);
		// The bitmap takes the decor view's laid-out size; native graphics mode is what makes draw
		// produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
		Host.reset();
	}

	private static void print(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with text is printed and not descended into; buttons count here too, as they
		// extend TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
