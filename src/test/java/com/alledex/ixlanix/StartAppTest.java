/*
 * Seeds a hidden menu row, starts the app to its main screen and deletes the row again. It then
 * draws the window into a PNG under target/screenshots and prints the title and each menu entry.
 * The menu must list only visible items in strictly rising Order, and the title must be the first
 * item's screen name.
 */
package com.alledex.ixlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alledex.ixlanix.data.ParseMenuItem;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Start-up as the README's start command runs it: launcher to main screen, a screenshot, title and menu printed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestCase {

	@Test
	public void startsOnTheMainScreenWithTheVisibleMenuInOrder() throws Exception {
		// A hidden item first in Order must not show.
		String hidden = create("MenuItem", json("Order", -1, "IsVisible", false, "CategoryName", "Home", "ScreenName", "Caché", "TableName", "Info"));
		MainActivity main;
		try {
			main = startApp();
		} finally {
			// Deleted in finally so that the seeded row never outlives this test, even when
			// startApp throws.
			rest("DELETE", "classes/MenuItem/" + hidden, null);
		}
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_content) != null);
		View root = main.getWindow().getDecorView();
		// The drawing comes only after the content fragment is attached, so the image holds the
		// main screen and not an empty window; with NATIVE graphics mode the canvas receives real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/main_screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		String title = ((TextView) main.findViewById(R.id.title)).getText().toString();
		System.out.println("screenshot: " + png.getAbsolutePath() + "\ntitle: " + title);
		ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
		// Starting at Integer.MIN_VALUE lets the first item pass with any Order. Each later one
		// must be strictly greater, so a duplicate Order fails too, and the seeded row with Order
		// -1 would fail on IsVisible.
		int lastOrder = Integer.MIN_VALUE;
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			ParseMenuItem item = (ParseMenuItem) menu.getAdapter().getItem(i);
			System.out.println("menu: " + item.getScreenName() + " (" + item.getCategoryName() + ")");
			assertTrue(item.getIsVisible() && item.getOrder() > lastOrder);
			lastOrder = item.getOrder();
		}
		// Item 0 holds the lowest visible Order, and its screen name is what the title must show.
		assertEquals(((ParseMenuItem) menu.getAdapter().getItem(0)).getScreenName(), title);
	}
}
