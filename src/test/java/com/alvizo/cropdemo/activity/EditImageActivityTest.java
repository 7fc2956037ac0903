package com.alvizo.cropdemo.activity;

import static com.alvizo.cropdemo.PageFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.mode.Document;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import camera.device.FrameSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {
    private File folder;
    private ArrayList<Document> pages = new ArrayList<>();
    private ArrayList<Uri> uris = new ArrayList<>();
    private EditImageActivity activity;

    @Before
    public void setUp() throws Exception {
        folder = new File(BaseApplication.documentDir, "Scan_1");
        assertTrue(folder.mkdirs());
        for (int i = 1; i <= 2; i++) {
            File file = new File(folder, "p" + i + ".ing");
            try (OutputStream out = new FileOutputStream(file)) {
                FrameSource.open(null, 0).capture().compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            pages.add(new Document(file.getName(), 1, file.getPath(), i, i, null, 0));
            uris.add(Uri.fromFile(file));
        }
    }

    private void start(int index) {
        Intent intent = EditImageActivity.newIntent(RuntimeEnvironment.getApplication(), pages, uris, folder.getPath(), index, 0);
        activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
    }

    @Test
    public void showsProcessedPages() throws Exception {
        start(0);
        File thumbnail = new File(pages.get(0).path + "_thumbnail");
        waitFor(thumbnail::exists);
        Bitmap shown = BitmapFactory.decodeFile(thumbnail.getPath());
        assertEquals(480, shown.getWidth());
        assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.tv_page_index)).getText().toString());
    }
}
