package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lovetearcher.ui.LoadingActivity;
import com.example.lovetearcher.ui.MainActivity;
import com.example.lovetearcher.ui.MissionActivity;
import com.example.lovetearcher.ui.widget.QuestionItemRelative;
import com.garbevan.date.R;
import com.zaltetro.lib.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: runs it in Robolectric from its launcher against the server stand-in, taps
 * through the first run as its user would (the guide, one personality question, the guide's
 * dialogs), then prints the texts of the home screen and saves a picture of it. Run it with the
 * README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		LoadingActivity loading = Host.launch(LoadingActivity.class, new Intent());
		ViewPager guide = (ViewPager) loading.findViewById(R.id.guide_layout);
		Host.waitFor(() -> guide.getAdapter() != null, 15000);
		guide.setCurrentItem(2);
		Host.pump();
		guide.findViewById(R.id.guide_finish).performClick();
		Host.waitFor(() -> Host.shown() instanceof MissionActivity, 10000);
		ListView questions = (ListView) Host.shown().findViewById(R.id.question_list);
		((QuestionItemRelative) questions.getAdapter().getView(0, null, questions).findViewById(R.id.answer_list)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.next_question).performClick();
		Host.waitFor(() -> Host.shown() instanceof MainActivity, 10000);
		Host.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.next_question).performClick();
		Host.run(2000);

		View screen = Host.shown().getWindow().getDecorView();
		System.out.println("shown: " + Host.shown().getClass().getSimpleName());
		print(screen);
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
		Host.reset();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
