/*
 * Checks coupons and the media gallery on freshly seeded tables. upload stores small generated
 * PNGs or a tiny MP4 header as backend files, and fill recreates the table rows oldest first. pick
 * points the menu entry at the table and waits for the grid. Tests then tap rows, use select mode
 * to save or share ticked items, and drive the photo viewer and video player. They read saved
 * files from external storage and shared files from the chooser intent.
 */
package com.alledex.ixlanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alledex.ixlanix.media.MediaPhoto;
import com.alledex.ixlanix.media.VideoPlayerActivity;
import com.alledex.ixlanix.media.ViewPhotoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Coupons, media gallery, photo viewer and video player, on rows of this test's own tables. */
public class MediaCouponsTest extends AppTestCase {

	/** Uploads a file and returns it as a File column value (with its url). */
	static JSONObject upload(String name, byte[] bytes, String type) throws Exception {
		// Posts the raw bytes to the files endpoint under the given name, with the master key.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "files/" + name).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("X-Parse-Application-Id", ClientConstants.PARSE_APPLICATION_ID);
		c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
		c.setRequestProperty("Content-Type", type);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) { out.write(bytes); }
		// The answer holds the stored file's name and url; adding __type File makes it usable as a
		// File column value in a row.
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next()).put("__type", "File");
		}
	}

	static byte[] png(int rgb) throws Exception {
		// Builds a 40 by 30 image of one colour; different colours give different bytes, so saved
		// files can be matched to their source.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Empties the table, then adds the rows oldest first. */
	static void fill(String table, JSONObject... rows) throws Exception {
		// Deletes all existing rows, so each run sees only its own.
		JSONArray old = find(table, new JSONObject());
		for (int i = 0; i < old.length(); i++) rest("DELETE", "classes/" + table + "/" + old.getJSONObject(i).getString("objectId"), null);
		// The 20 ms pause gives each row a later createdAt than the one before, which the
		// newest-first assertions rely on.
		for (JSONObject row : rows) { create(table, row); Thread.sleep(20); }
	}

	/** Points the menu item of the category at the table and picks it; returns the grid once filled. */
	static GridView pick(MainActivity main, String category, String table) {
		// Searches from the end of the menu, so the last entry of the category is used; if nothing
		// matches, the index goes below 0 and throws.
		int position = GlobalSharedData.visibleMenuItems.size();
		while (!GlobalSharedData.visibleMenuItems.get(--position).getCategoryName().equals(category));
		GlobalSharedData.visibleMenuItems.get(position).put("TableName", table);
		ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
		menu.performItemClick(null, position, position);
		GridView[] grid = new GridView[1];
		// Waits until the grid exists, has an adapter and shows at least one item.
		waitFor(() -> (grid[0] = (GridView) main.findViewById(R.id.pictures_container)) != null
				&& grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0);
		return grid[0];
	}

	static View row(GridView grid, int position) {
		// Asks the adapter for a new row view at the position instead of using a child on screen;
		// its click handlers come from the adapter.
		return grid.getAdapter().getView(position, null, grid);
	}

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown or the latest one is dismissed.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	static File kept(String name) {
		// Saved images go to a fixed folder under external storage and keep their file name.
		return new File(Environment.getExternalStorageDirectory(), "com.ixlanix.curves/" + name);
	}

	static Intent shared(Activity activity) {
		// Sharing must go through a chooser that wraps a send-multiple intent, even for a single
		// file.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		return send;
	}

	static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	static void tap(View view) {
		// Both events share the same down time, and the up follows 50 ms later, making a quick
		// tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// 400 ms of looper time passes the double-tap timeout, so the gesture detector confirms
		// the single tap.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	@Test
	public void couponsShowNewestFirstOpenThePhotoViewerAndSaveTheTicked() throws Exception {
		byte[][] png = {png(0xFFCA28), png(0xD81B60), png(0x43A047)};
		JSONObject[] images = {upload("c1.png", png[0], "image/png"), upload("c2.png", png[1], "image/png"), upload("c3.png", png[2], "image/png")};
		// Rows are saved oldest to newest, so the grid must list them in reverse.
		fill("I4Coupons", json("Title", "Ancien", "Image", images[0]), json("Title", "Moyen", "Image", images[1]), json("Title", "Récent", "Image", images[2]));
		MainActivity main = startApp();
		GridView grid = pick(main, "Coupons", "I4Coupons");
		assertEquals(3, grid.getAdapter().getCount());
		String[] titles = new String[3];
		for (int i = 0; i < 3; i++) titles[i] = ((TextView) row(grid, i).findViewById(R.id.title)).getText().toString();
		assertArrayEquals(new String[]{"Récent", "Moyen", "Ancien"}, titles);
		ImageView picture = (ImageView) grid.getChildAt(0).findViewById(R.id.picture);
		// Each check advances the looper 20 ms so the image load can deliver its bitmap to the
		// displayed first child.
		waitFor(() -> { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); return picture.getDrawable() instanceof BitmapDrawable; });
		String createdAt = find("I4Coupons", json("Title", "Récent")).getJSONObject(0).getString("createdAt");
		// The date shown is the row's createdAt formatted as day/month/year.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(Date.from(Instant.parse(createdAt))),
				((TextView) row(grid, 0).findViewById(R.id.createdAt)).getText().toString());

		// Outside select mode, a tap opens the photo viewer with the newest image's url and name.
		row(grid, 0).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(images[2].getString("url"), viewer.getStringExtra("url"));
		assertEquals(images[2].getString("name"), viewer.getStringExtra("name"));

		// The right action-bar button turns on select mode, where taps tick rows instead of
		// opening them.
		main.findViewById(R.id.action_bar_right_button).performClick();
		row(grid, 0).performClick();
		// Rows 0 and 2 are the newest and oldest coupons, so images 2 and 0 are saved and image 1
		// is not.
		row(grid, 2).performClick();
		main.findViewById(R.id.telecharger_container_linear).performClick();
		waitFor(() -> "Images enregistrées".equals(dialogText()));
		assertArrayEquals(png[2], read(kept(images[2].getString("name"))));
		assertArrayEquals(png[0], read(kept(images[0].getString("name"))));
		assertFalse(kept(images[1].getString("name")).exists());
		// After saving, every tick is cleared.
		for (int i = 0; i < 3; i++) assertFalse(((MediaPhoto) grid.getAdapter().getItem(i)).isSelected());
	}

	@Test
	public void mediaRowsNewestFirstOpenWhereTheirTypeGoes() throws Exception {
		JSONObject image = upload("m.png", png(0x26A69A), "image/png"), video = upload("v.mp4", new byte[]{0, 0, 0, 24}, "video/mp4");
		// Four rows, oldest first: image only, with a Video file, with a relative VideoS3 path,
		// and with a full web address in VideoS3.
		fill("I4Media", json("Image", image), json("Image", image, "Video", video),
				json("Image", image, "VideoS3", "films/clip.mp4"), json("Image", image, "VideoS3", "https://www.youtube.com/watch?v=i4"));
		MainActivity main = startApp();
		GridView grid = pick(main, "Media", "I4Media");
		assertEquals(4, grid.getAdapter().getCount());
		Intent[] opened = new Intent[4];
		for (int i = 0; i < 4; i++) {
			// Types come out 3 down to 0 because the rows are newest first; each tap's intent is
			// collected in that order.
			assertEquals(3 - i, ((MediaPhoto) grid.getAdapter().getItem(i)).getType());
			row(grid, i).performClick();
			opened[i] = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		// A full address in VideoS3 is opened with a view intent rather than in the player.
		assertEquals("https://www.youtube.com/watch?v=i4", opened[0].getDataString());
		assertEquals(VideoPlayerActivity.class.getName(), opened[1].getComponent().getClassName());
		// A relative VideoS3 path is played from a fixed host with the path appended.
		assertEquals("http://curves-demo.s3.amazonaws.com/films/clip.mp4", opened[1].getStringExtra("url"));
		assertEquals(VideoPlayerActivity.class.getName(), opened[2].getComponent().getClassName());
		assertEquals(video.getString("url"), opened[2].getStringExtra("url"));
		assertEquals(ViewPhotoActivity.class.getName(), opened[3].getComponent().getClassName());
		assertEquals(image.getString("url"), opened[3].getStringExtra("url"));
		assertEquals(image.getString("name"), opened[3].getStringExtra("name"));
	}

	@Test
	public void selectModeSharesTheTickedAndAsksForATickFirst() throws Exception {
		byte[] a = png(0x5C6BC0), b = png(0xFF7043);
		JSONObject video = upload("s.mp4", new byte[]{0, 0, 0, 24}, "video/mp4");
		fill("I4MediaSel", json("Image", upload("a.png", a, "image/png")), json("Image", upload("b.png", b, "image/png"), "Video", video),
				json("Image", upload("c.png", png(0x8D6E63), "image/png")));
		MainActivity main = startApp();
		GridView grid = pick(main, "Media", "I4MediaSel");
		TextView button = (TextView) main.findViewById(R.id.action_bar_right_button);
		View bar = main.findViewById(R.id.media_bottom_bar_container);
		// Select mode is off at first: the button offers selection and the bottom bar is hidden.
		assertEquals("Sélectionner", button.getText().toString());
		assertEquals(View.GONE, bar.getVisibility());
		button.performClick();
		assertEquals("Annuler", button.getText().toString());
		assertEquals(View.VISIBLE, bar.getVisibility());
		String pleaseSelect = "Veuillez d'abord sélectionner au moins une photo.";
		// With nothing ticked, both download and share only ask for a tick first.
		main.findViewById(R.id.telecharger_container_linear).performClick();
		assertEquals(pleaseSelect, dialogText());
		// Dismissing the first prompt means dialogText sees the share prompt only if share shows a
		// new dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		main.findViewById(R.id.partager_container_linear).performClick();
		assertEquals(pleaseSelect, dialogText());

		// Newest first, rows 1 and 2 are b and a, so the shared streams come in that order.
		row(grid, 1).performClick();
		row(grid, 2).performClick();
		main.findViewById(R.id.partager_container_linear).performClick();
		// The chooser is started asynchronously, so the test waits for it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent send = shared(main);
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// Each image is shared as a local file that holds the uploaded bytes.
		assertArrayEquals(b, read(new File(uris.get(0).getPath())));
		assertArrayEquals(a, read(new File(uris.get(1).getPath())));
		// The video is not attached; its url goes in the text, followed by a newline.
		assertEquals(video.getString("url") + "\n", send.getStringExtra(Intent.EXTRA_TEXT));

		// Cancel leaves select mode, hides the bar and clears the ticks.
		button.performClick();
		assertEquals("Sélectionner", button.getText().toString());
		assertEquals(View.GONE, bar.getVisibility());
		for (int i = 0; i < 3; i++) assertFalse(((MediaPhoto) grid.getAdapter().getItem(i)).isSelected());
	}

	@Test
	public void photoViewerShowsTogglesSavesAndSharesThePhoto() throws Exception {
		byte[] png = png(0x29B6F6);
		JSONObject image = upload("p.png", png, "image/png");
		fill("I4Viewer", json("Image", image));
		MainActivity main = startApp();
		row(pick(main, "Media", "I4Viewer"), 0).performClick();
		ViewPhotoActivity viewer = next(main, ViewPhotoActivity.class);
		ImageView photo = (ImageView) viewer.findViewById(R.id.imageView);
		// The photo loads asynchronously and must be present before it is tapped.
		waitFor(() -> photo.getDrawable() != null);
		View topBar = viewer.findViewById(R.id.view_photo_top_bar), share = viewer.findViewById(R.id.view_photo_share_button);
		// Each tap flips the bars: the first hides both, and the second shows them again.
		tap(photo);
		assertEquals(View.GONE, topBar.getVisibility());
		assertEquals(View.GONE, share.getVisibility());
		tap(photo);
		assertEquals(View.VISIBLE, topBar.getVisibility());
		assertEquals(View.VISIBLE, share.getVisibility());

		// The share button opens a dialog offering save and share; each result holds the uploaded
		// bytes unchanged.
		share.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_save).performClick();
		waitFor(() -> "Image enregistrée".equals(dialogText()));
		assertArrayEquals(png, read(kept(image.getString("name"))));
		share.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_share).performClick();
		ArrayList<Uri> uris = shared(viewer).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, uris.size());
		assertArrayEquals(png, read(new File(uris.get(0).getPath())));
		viewer.onBackPressed();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void photoViewerFailedSaveSaysSoAndWithoutNameKeepsItsBars() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPhotoActivity.class)
				.putExtra("url", SERVER + "files/" + ClientConstants.PARSE_APPLICATION_ID + "/i4absent.png").putExtra("name", "i4absent.png");
		ViewPhotoActivity failed = Robolectric.buildActivity(ViewPhotoActivity.class, intent).setup().get();
		// Waits until the loading dialog is gone before using the screen.
		waitFor(() -> failed.getFragmentManager().findFragmentByTag("dialog") == null);
		failed.findViewById(R.id.view_photo_share_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_save).performClick();
		waitFor(() -> "Erreur lors de l'enregistrement de l'image".equals(dialogText()));
		assertFalse(kept("i4absent.png").exists());

		// The same intent is reused with a real image and without a name.
		intent.putExtra("url", upload("n.png", png(0x66BB6A), "image/png").getString("url")).removeExtra("name");
		ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class, intent).setup().get();
		ImageView photo = (ImageView) viewer.findViewById(R.id.imageView);
		waitFor(() -> photo.getDrawable() != null);
		// Without a name, taps do not hide the bars and the share button has no click listener.
		tap(photo);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.view_photo_top_bar).getVisibility());
		assertFalse(viewer.findViewById(R.id.view_photo_share_button).hasOnClickListeners());
	}

	@Test
	public void videoPlayerPlaysTheUrlOnceReadyAndBackClosesIt() throws Exception {
		// Four bytes are enough because the player is driven through its shadow rather than
		// decoding anything.
		JSONObject video = upload("p.mp4", new byte[]{0, 0, 0, 24}, "video/mp4");
		fill("I4Video", json("Image", upload("v.png", png(0xAB47BC), "image/png"), "Video", video));
		MainActivity main = startApp();
		row(pick(main, "Media", "I4Video"), 0).performClick();
		VideoPlayerActivity player = next(main, VideoPlayerActivity.class);
		ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(video.getString("url"), videoView.getVideoURIString());
		DialogFragment progress = (DialogFragment) player.getFragmentManager().findFragmentByTag("dialog");
		assertTrue(progress.getDialog().isShowing());
		// Calling the prepared listener by hand signals readiness; the player then removes its
		// progress dialog and starts playback.
		videoView.getOnPreparedListener().onPrepared(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(player.getFragmentManager().findFragmentByTag("dialog"));
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

		// A second player built from the same intent stays in its loading state.
		VideoPlayerActivity loading = Robolectric.buildActivity(VideoPlayerActivity.class, player.getIntent()).setup().get();
		((DialogFragment) loading.getFragmentManager().findFragmentByTag("dialog")).getDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back pressed on the loading dialog closes the whole player.
		assertTrue(loading.isFinishing());
	}
}
