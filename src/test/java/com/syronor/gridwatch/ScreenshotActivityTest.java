/*
 * Writes a 40 by 30 JPEG to the root of external storage for ScreenshotActivity to load, then
 * opens the activity and checks its caption and that the image view holds a bitmap of the same
 * size. Native graphics mode makes creating, compressing and decoding the Bitmap real, so the size
 * survives the round trip through the file.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.syronor.gridwatch.Sensors.ScreenshotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {
    @Test
    public void showsTheSavedScreenshot() throws Exception {
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "gridwatch_screenshot.jpg"));
        // The JPEG is written at quality 90. Only the size is checked, so lossy compression does
        // not affect the test.
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class).setup().get();
        assertEquals("Your ScreenShot Image:", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}
