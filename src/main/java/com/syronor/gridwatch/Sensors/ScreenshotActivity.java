/*
 * Shows gridwatch_screenshot.jpg from the root of external storage under a caption when the
 * activity is created. It only displays the file and never writes it.
 */
package com.syronor.gridwatch.Sensors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syronor.gridwatch.R;

public class ScreenshotActivity extends AppCompatActivity {
    Bitmap mbitmap;
    TextView textView;
    ImageView imageView;

    Button captureScreenShot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);

        textView = findViewById(R.id.textView);
        textView.setText("Your ScreenShot Image:");

        imageView = findViewById(R.id.imageView);
        drawImage();




    }

    public void drawImage(){

        String sdCardDirectory = Environment
                .getExternalStorageDirectory() + "/gridwatch_screenshot.jpg";
        // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null)
        // leaves the view empty.
        Bitmap bMap = BitmapFactory.decodeFile(sdCardDirectory);
        imageView.setImageBitmap(bMap);

    }
}
