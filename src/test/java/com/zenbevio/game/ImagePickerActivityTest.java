package com.zenbevio.game;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The gallery, camera and crop screens are other apps: the tests answer the picker for them. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest
{
    private final List<String> calls = new ArrayList<>();
    private final ImagePickerActivity.OnListener listener = (flag, path) -> calls.add(flag + " " + path);
    private CustomMainActivity activity;
    private ImagePickerActivity picker;

    @Before
    public void launch()
    {
        // FileProvider caches its roots; each test has another external storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup().get();
    }

    private Intent request()
    {
        if (picker == null)
            picker = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return shadowOf(picker).getNextStartedActivityForResult().intent;
    }

    private static File output(Intent request)
    {
        return new File(request.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
    }

    private static byte[] jpeg(File file) throws Exception
    {
        try (FileOutputStream out = new FileOutputStream(file))
        {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** The crop app gets a copy of the image and writes its crop to EXTRA_OUTPUT. */
    private void cropAndSave(byte[] image) throws Exception
    {
        Intent crop = request();
        assertEquals(48, crop.getIntExtra("outputY", 0));
        assertArrayEquals(image, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
        jpeg(output(crop));
        shadowOf(picker).receiveResult(crop, RESULT_OK, null);
        File saved = new File(Environment.getExternalStorageDirectory(), "UnityPickerTemp.jpg");
        assertEquals("[0 " + saved + "]", calls.toString());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void openAlbumCopiesCropsAndSavesThePick() throws Exception
    {
        ImagePickerActivity.OpenAlbum(64, 48, listener);
        Intent gallery = request();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        byte[] picked = jpeg(new File(activity.getFilesDir(), "picked.jpg"));
        Uri uri = Uri.parse("content://gallery/images/7");
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked));
        shadowOf(picker).receiveResult(gallery, RESULT_OK, new Intent().setData(uri));
        cropAndSave(picked);
    }

    @Test
    public void galleryWithoutDataGivesMinusOneAndFinishes()
    {
        ImagePickerActivity.OpenAlbum(64, 48, listener);
        Intent gallery = request();
        shadowOf(picker).receiveResult(gallery, RESULT_CANCELED, null);
        assertEquals("[-1 ]", calls.toString());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void openCameraCapturesCropsAndSaves() throws Exception
    {
        Method open = ImagePickerActivity.class.getDeclaredMethod("OpenCamera", int.class, int.class, ImagePickerActivity.OnListener.class);
        open.setAccessible(true);
        open.invoke(null, 64, 48, listener);
        Intent camera = request();
        assertEquals("temp.jpg", output(camera).getName());
        byte[] shot = jpeg(output(camera));
        shadowOf(picker).receiveResult(camera, RESULT_OK, null);
        cropAndSave(shot);
    }
}
