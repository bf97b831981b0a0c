/*
 * Drives the magic camera flow from frame choice to the composed photo, its touch handling and
 * saving. Photos pass between screens through the static bitmaps on PhotoPickScreen and Player, so
 * each test sets them before starting a screen. Checks read pixels of the sticker view's final
 * bitmap. The red and blue 4 px stripes keep high contrast where they are sharp and lose it where
 * they are blurred, and near allows up to 23 per channel. waitFor awaits delayed work by idling
 * the main looper and sleeping until a condition holds.
 */
package com.km.draw.magic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrorix.textart.TextArtItem;
import com.km.draw.magic.R;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.share.ShareActivity;
import com.km.textartlib.TextArtLibActivity;
import com.km.view.PhotoItem;
import com.km.view.StickerView;
import com.km.view.TextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MagicCameraTest {
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

    /** 4 px wide red and blue stripes: sharp they alternate, blurred they mix to purple. */
    private static Bitmap stripes(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // x / 4 % 2 picks the colour: columns 0 to 3 are red, 4 to 7 blue, 8 to 11 red again.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, x / 4 % 2 == 0 ? RED : BLUE);
        return b;
    }

    /**
     * Writes a PNG in one colour to a temp file and returns its absolute path, used as a picked
     * sticker or text image.
     */
    private static String png(int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = File.createTempFile("item", ".png");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getAbsolutePath();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of idling, each followed by a 10 ms sleep, about ten seconds in all,
        // so work from other threads can post back. The final call fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Depth-first search. With text null it returns the view of the given type at position
     * index[0] in tree order, counting down the shared counter. Otherwise it returns the first
     * view of the type whose text equals text, and that type must be a TextView. When text is set,
     * index may be null, because the ternary never reads it.
     */
    private static <T extends View> T find(View v, Class<T> type, String text, int[] index) {
        if (type.isInstance(v) && (text == null ? index[0]-- == 0 : text.equals(((TextView) v).getText().toString())))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text, index);
                if (t != null) return t;
            }
        return null;
    }

    private static void click(Activity a, String text) {
        // A label with no matching Button makes find return null, and the click then throws.
        find(a.getWindow().getDecorView(), Button.class, text, null).performClick();
    }

    /** Largest |red - blue| along 9 px of row y around x: high where stripes are sharp. */
    private static int contrast(Bitmap b, int x, int y) {
        int max = 0;
        // For sharp stripes the value is 255, because a 9 px window always spans a red pixel. Once
        // the stripes are blurred toward purple, red and blue come close and the value drops.
        for (int i = x - 4; i <= x + 4; i++) max = Math.max(max, Math.abs(Color.red(b.getPixel(i, y)) - Color.blue(b.getPixel(i, y))));
        return max;
    }

    private static boolean near(int color, int r, int g, int b) {
        return Math.abs(Color.red(color) - r) < 24 && Math.abs(Color.green(color) - g) < 24 && Math.abs(Color.blue(color) - b) < 24;
    }

    private Player startPlayer(Intent intent) {
        // Idles once after setup so that work posted while starting has run.
        Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return player;
    }

    /**
     * Clicks the button, checks that it started the expected picker, and answers that picker with
     * RESULT_OK and the given data.
     */
    private void addResult(Player player, String button, Class<?> picker, Intent result) {
        click(player, button);
        Intent request = shadowOf(player).getNextStartedActivity();
        assertEquals(picker.getName(), request.getComponent().getClassName());
        shadowOf(player).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void frameGivesComposedPhotoThatTakesStyleBlurStickerTextAndSaves() throws Exception {
        Bitmap photo = stripes(300, 200);
        // The striped photo goes in through the static field, as the pick screen leaves it.
        PhotoPickScreen.photoBitmap = photo;
        final FrameSelector selector = Robolectric.buildActivity(FrameSelector.class).setup().get();
        // Clicks the first ImageButton in tree order, which must start the player with frame 0.
        find(selector.getWindow().getDecorView(), ImageButton.class, null, new int[]{0}).performClick();
        // The start may come only after background work, so it is awaited.
        waitFor(() -> shadowOf(selector).peekNextStartedActivity() != null);
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("SelectedFrame", -1));
        // The photo object itself stays unchanged: its corner is still red.
        assertEquals(RED, photo.getPixel(0, 0));

        Player player = startPlayer(intent);
        final StickerView view = (StickerView) player.findViewById(R.id.sticker);
        assertTrue(view.getImages().get(0) instanceof PhotoItem);
        // side, the height of the top bitmap, is the measure the frame checks below are scaled by.
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2, side = view.getTopBitmap().getHeight();
        Bitmap out = view.getFinalBitmap();
        // Frame 0: a round window (radius 0.4 of the side) in a ring of the hand's colour.
        assertTrue(contrast(out, cx, cy) > 180);
        // Four pixels in from the top and bottom of the side lies outside the 0.4 radius, so
        // contrast there is low.
        assertTrue(contrast(out, cx, cy - side / 2 + 4) < 60 && contrast(out, cx, cy + side / 2 - 4) < 60);
        // 0.43 of the side to the right of centre lies just past the 0.4 radius, in the ring: with
        // a side of 200 that is 86 px out, close to (230, 60, 60).
        assertTrue(near(out.getPixel(cx + side * 43 / 100, cy), 230, 60, 60));

        // The style popup tells when it closes on an outside touch, not when an effect is picked.
        int[] closed = {0};
        // Counts dismiss callbacks on the player's private style popup, which is reached by
        // reflection.
        ReflectionHelpers.<QuickActionPopup>getField(player, "filterPopup").setOnDismissCallback(() -> closed[0]++);
        click(player, player.getString(R.string.magic_style));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A touch outside the popup's root closes it and must fire the callback exactly once.
        popup.getRootView().dispatchTouchEvent(event(MotionEvent.ACTION_OUTSIDE, 0, 0));
        assertEquals(1, closed[0]);
        click(player, player.getString(R.string.magic_style));
        ((View) find(popup, TextView.class, player.getString(R.string.msg_gray_effect), null).getParent()).performClick();
        // Picking the gray effect closes the popup without a second callback.
        assertEquals(1, closed[0]);
        // The gray result appears later, so the centre pixel is polled until its red, green and
        // blue match.
        waitFor(() -> {
            int c = view.getFinalBitmap().getPixel(cx, cy);
            return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
        });

        ((SeekBar) player.findViewById(R.id.seekBarBlur)).setProgress(0);
        // With blur at 0, the spot near the bottom edge, under 60 before, must reach full stripe
        // contrast again.
        waitFor(() -> contrast(view.getFinalBitmap(), cx, cy + side / 2 - 4) > 180);

        ArrayList<String> stickers = new ArrayList<String>();
        stickers.add("file://" + png(40, 40, Color.GREEN));
        addResult(player, player.getString(R.string.magic_sticker), StickerCategoryActivity.class,
                new Intent().putStringArrayListExtra("StickerpathList", stickers));
        // The sticker loads later, so the item count is polled until the sticker becomes the
        // second item, after the photo.
        waitFor(() -> view.getImages().size() == 2);
        // OR with 0xff000000 forces the alpha byte, so only the colour at the centre is compared.
        assertEquals(Color.GREEN, view.getFinalBitmap().getPixel(cx, cy) | 0xff000000);

        addResult(player, player.getString(R.string.magic_text), TextArtLibActivity.class,
                new Intent().putExtra("textimgurl", png(20, 10, Color.YELLOW)));
        // Text is added without any waiting, as the third item.
        assertEquals(3, view.getImages().size());
        out = view.getFinalBitmap();
        assertEquals(Color.YELLOW, out.getPixel(cx, cy));
        // The 20 by 10 text covers the centre; 15 px to the right, past its 10 px half width, the
        // sticker still shows.
        assertEquals(Color.GREEN, out.getPixel(cx + 15, cy));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, DCIM and Pictures lie under the FileProvider's external root; FileProvider
        // keeps the roots it read last test in a static map.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Emptying the cache makes FileProvider read its roots again, using the directory set just
        // above.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        click(player, player.getString(R.string.magic_save));
        // Saving is awaited until the share screen starts. Its imageUrl must lie under external
        // storage and decode with yellow at the centre.
        waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("imageUrl");
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getPath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 255, 255, 0));
    }

    private static MotionEvent event(int action, float... xy) {
        // xy holds one x, y pair per pointer, so n pointers need 2n values; each pointer's id is
        // its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        long t = SystemClock.uptimeMillis();
        // The multi-pointer form of obtain lets two-finger gestures be sent; the action may carry
        // a pointer index in its upper bits.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchDragsPinchesAndTapAsksToDelete() throws Exception {
        PhotoPickScreen.photoBitmap = stripes(300, 200);
        // Both statics point at the same striped photo before the player starts.
        Player.backgroundBitmap = PhotoPickScreen.photoBitmap;
        Player player = startPlayer(new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("SelectedFrame", 2));
        StickerView view = (StickerView) player.findViewById(R.id.sticker);
        addResult(player, player.getString(R.string.magic_text), TextArtLibActivity.class,
                new Intent().putExtra("textimgurl", png(60, 30, Color.YELLOW)));
        // The text item sits right after the photo, at index 1.
        TextArtItem text = (TextArtItem) view.getImages().get(1);
        float x = text.getCenterX(), y = text.getCenterY();

        // One finger drags.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 15, y + 10));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + 30, y + 20));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + 30, y + 20));
        x += 30;
        y += 20;
        // The item's centre must follow the finger by the full 30 and 20, with no tap dialog.
        assertEquals(x, text.getCenterX(), 0.01);
        assertEquals(y, text.getCenterY(), 0.01);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Two fingers 40 px apart, spread to 80 px and turned a quarter: twice the size, turned
        // by pi/2, centre kept.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - 20, y));
        // The second finger goes down: ACTION_POINTER_DOWN with pointer index 1 shifted into its
        // index bits.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y));
        // The fingers go from 40 px apart on a horizontal line to 80 px apart on a vertical one.
        // That gives scale 80 / 40 = 2 and a turn of pi / 2, and the midpoint stays at (x, y).
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y - 40, x, y + 40));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 40, x, y + 40));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y - 40));
        assertEquals(2, text.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, text.getRotation(), 0.01);
        assertEquals(x, text.getCenterX(), 0.01);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A tap on nothing asks nothing; a tap on the text asks, and yes deletes; a tap on the frame
        // asks nothing.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2, 2));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 2, 2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // A 3 px slip between down and up still counts as a tap on the text.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + 3, y));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Yes removes the text item from the view.
        dialog.findViewById(R.id.buttonDialogYes).performClick();
        assertFalse(view.getImages().contains(text));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        // The same dialog is still the latest one, so tapping the frame item opened no new prompt,
        // and that item stays.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, view.getImages().size());
    }

    @Test
    public void topProcessingBlursPhotoAndPlacingPutsTheLastFrameNotItsNeighbour() throws Exception {
        PhotoPickScreen.photoBitmap = stripes(300, 200);
        Player.backgroundBitmap = PhotoPickScreen.photoBitmap;
        Player player = startPlayer(new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("SelectedFrame", 0));
        StickerView view = (StickerView) player.findViewById(R.id.sticker);
        Bitmap sharp = view.getTopBitmap();
        // The top bitmap is swapped for a new one when processing ends, so the wait is for a
        // different reference.
        view.startProcessing(false);
        waitFor(() -> view.getTopBitmap() != sharp);
        // Contrast under 60 at the centre shows that the stripes were blurred.
        assertTrue(contrast(view.getTopBitmap(), sharp.getWidth() / 2, sharp.getHeight() / 2) < 60);

        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        PhotoItem frame = new PhotoItem(square, square, player.getResources());
        view.addItem(new TextItem("Hi", new Paint(), player.getResources()));
        view.addItem(frame);
        // The last item added, the frame, is placed rather than the text before it. Its centre
        // (30, 40) matches the offset plus half of the 40 px side.
        view.placeItem(player, false, new int[]{10, 20});
        assertEquals(30, frame.getCenterX(), 0.01);
        assertEquals(40, frame.getCenterY(), 0.01);
    }
}
