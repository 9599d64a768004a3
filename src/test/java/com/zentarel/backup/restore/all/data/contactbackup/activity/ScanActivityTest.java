/*
 * Drives the QR scanner under Robolectric the way a user reaches it from the home screen, feeding
 * its camera preview callback synthetic NV21 frames and following the activities it starts. A
 * frame with a code in it opens ResultActivity, and each decoded text goes into a history that
 * outlives the scanner instance. The history screen is started for a result, so a tapped row comes
 * back through receiveResult and the scanner shows that text again. Tests that scan twice on one
 * scanner pause and resume it in between, while a repeat frame straight after a scan must start
 * nothing.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.history.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * A small vCard with real newlines; it must come back unchanged, both as a history row title
     * and as the result extra.
     */
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann\nFN:Ann Lee\nTEL:+15550100\nEND:VCARD";

    /** Home > scan: the scanner a user opens, its camera previewing. */
    private static ActivityController<ScanActivity> openScanner() {
        // Grants every permission the home screen's test lists, so the scanner can open its
        // camera; ScanActivity is then built from the exact intent that the iv_qr click started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RealActivtiyTest.PERMISSIONS);
        RealActivtiy home = Robolectric.buildActivity(RealActivtiy.class).setup().get();
        home.findViewById(R.id.iv_qr).performClick();
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * The camera hands the scanner one NV21 preview frame of its preview size: this text as a QR
     * code made by zxing's encoder, or plain grey for null. Returns the screen the scanner opens.
     */
    private static Intent frame(ScanActivity scan, String text) throws Exception {
        // Reads the scanner's private field named camera by reflection, so renaming that field
        // breaks these tests; its preview size sets the frame size.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by interleaved chroma of half as many bytes,
        // hence width * height * 3 / 2; a 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 in every byte is mid grey with neutral chroma, which serves as the frame with no
        // code; only luma bytes are overwritten below.
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            // Encoding at exactly the preview size maps each matrix cell to one luma byte at y *
            // width + x, with dark modules set to 0 and light ones to 255.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // Read straight after the callback, so the scanner must start its next screen within that
        // call; null means it started nothing.
        return shadowOf(scan).getNextStartedActivity();
    }

    /** The scanner's history button: the history screen it opens for a result. */
    private static HistoryActivity openHistory(ScanActivity scan) {
        scan.findViewById(R.id.btn).performClick();
        Intent intent = shadowOf(scan).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    /** The text and the details that a row of the history list shows. */
    private static String[] row(ListView list, int position) {
        View row = list.getChildAt(position);
        return new String[]{((TextView) row.findViewById(R.id.history_title)).getText().toString(),
                ((TextView) row.findViewById(R.id.history_detail)).getText().toString()};
    }

    @Test
    public void aScannedCodeOpensItsTextWhichSharesAndCopies() throws Exception {
        ScanActivity scan = openScanner().get();
        Intent shown = frame(scan, "hello");
        assertEquals(ResultActivity.class.getName(), shown.getComponent().getClassName());
        // Feeding the same code again must start no second result screen.
        assertNull(frame(scan, "hello"));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, shown).setup().get();
        assertEquals("hello", ((TextView) result.findViewById(R.id.result)).getText().toString());
        result.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        result.findViewById(R.id.copyit).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied : hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHistoryOutlivesTheScannerListsScansNewestFirstAndShowsATappedOneAgain() throws Exception {
        ActivityController<ScanActivity> first = openScanner();
        frame(first.get(), VCARD);
        first.pause().resume();
        frame(first.get(), "hello");
        // The scanner is destroyed here and a fresh one is opened below, so the rows must come
        // from storage and not from the activity.
        first.pause().stop().destroy();

        ScanActivity scan = openScanner().get();
        HistoryActivity history = openHistory(scan);
        ListView list = history.getListView();
        assertEquals(2, list.getCount());
        assertEquals("hello", row(list, 0)[0]);
        // Newest first: hello was scanned last and is row 0. The detail is a minute-precision
        // timestamp, then " : ", then the zxing format name.
        assertTrue(row(list, 0)[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d : QR_CODE"));
        assertEquals(VCARD, row(list, 1)[0]);

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(history.isFinishing());
        // Robolectric finds the request code by matching this intent with the one started for
        // result, so it must name HistoryActivity; the history's own result code and data are
        // passed through.
        shadowOf(scan).receiveResult(new Intent(scan, HistoryActivity.class),
                shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        Intent shown = shadowOf(scan).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(VCARD, shown.getStringExtra("result"));
    }

    @Test
    public void aFrameWithoutACodeChangesNothingAndTheEmptyHistoryRowDoesNothing() throws Exception {
        ScanActivity scan = openScanner().get();
        assertNull(frame(scan, null));

        HistoryActivity history = openHistory(scan);
        ListView list = history.getListView();
        // An empty history still shows one placeholder row titled history_empty; tapping it must
        // not finish the screen, because there is no scan to return.
        assertEquals(1, list.getCount());
        assertEquals(history.getString(R.string.history_empty), row(list, 0)[0]);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(history.isFinishing());

        // The frame with no code left the scanner ready, so a real code still opens its result
        // without a pause and resume.
        assertEquals("hello", frame(scan, "hello").getStringExtra("result"));
    }

    @Test
    public void aLongPressDeletesThatScanOnly() throws Exception {
        ActivityController<ScanActivity> scanner = openScanner();
        frame(scanner.get(), VCARD);
        scanner.pause().resume();
        frame(scanner.get(), "hello");

        HistoryActivity history = openHistory(scanner.get());
        ListView list = history.getListView();
        // Long-pressing row 1, the older vCard scan, opens a list dialog whose first entry is the
        // delete-one action.
        list.getChildAt(1).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(history.getString(R.string.history_clear_one_history_text),
                menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        assertEquals(1, list.getCount());
        assertEquals("hello", row(list, 0)[0]);

        // A fresh history screen also shows only hello, so the deletion reached storage and was
        // not only an adapter change.
        list = openHistory(scanner.get()).getListView();
        assertEquals(1, list.getCount());
        assertEquals("hello", row(list, 0)[0]);
    }
}
