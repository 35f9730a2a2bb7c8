/*
 * Runs the app end to end as one Robolectric test with native graphics. It starts LoginShim and
 * follows each intent the current screen starts until a screen starts none, printing each screen's
 * visible text and accepting the terms dialog when TermsOfService appears. It then waits for the
 * header image and writes the final screen as a PNG.
 */
package com.lorranix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.lib.R;
import com.lorranix.android.login.LoginShim;
import com.lorranix.android.login.TermsOfService;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

/**
 * The start command: runs the app as a device would, from LoginShim on, printing each screen and
 * saving the home screen to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppHost {

	@Test
	public void run() throws Exception {
		// Fills native graphics' NIO class table on this thread: a first use on AQuery's decoding thread aborts the JVM.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		giveLocation();
		Activity screen = launch(LoginShim.class, null);
		show(screen);
		// next takes the started intents one at a time. The last screen opened, which starts
		// nothing more, is the one drawn below.
		for (Intent intent = next(screen); intent != null; intent = next(screen)) {
			screen = open(intent);
			show(screen);
			if (screen instanceof TermsOfService)
				press(AlertDialog.BUTTON_NEUTRAL);
		}
		final ImageView header = (ImageView) screen.findViewById(R.id.headerimage);
		// Polls for up to 30 s until the header has a drawable; drawing earlier would save the
		// screen without it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return header.getDrawable() != null;
			}
		});
		View root = screen.getWindow().getDecorView();
		// Sized from the decor view after layout, since a view with no size would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// The quality value has no effect for PNG, which is lossless.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen saved to target/home.png");
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		if (dialog() != null && dialog().isShowing())
			System.out.println("dialog: " + dialogMessage());
	}

	private static void print(View view) {
		// Prints only TextViews that are shown and not empty; this includes Buttons and EditTexts,
		// which are TextViews. The walk goes depth-first through every ViewGroup.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
