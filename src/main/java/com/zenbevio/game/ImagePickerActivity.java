/*
 * Lets Unity pick an image from the gallery or camera, crop it square to a requested size, and
 * receive the path of a saved JPEG. OpenAlbum and OpenCamera store the size, listener and mode in
 * static fields and start this activity. onCreate reads the mode to launch the picker or camera,
 * and onActivityResult passes each result to the system crop activity and then to SaveBitmap. Each
 * branch ends in CallbackToUnity, which reports 0 with a path on success or a negative code for
 * the failing step, then finishes the activity. m_cropImageUri is shared across the steps: it
 * holds the camera output first and the crop output later.
 */
package com.zenbevio.game;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerActivity extends Activity
{
    /**
     * flag is 0 with an absolute file path on success, or a negative code naming the failing step
     * with an empty path.
     */
    interface OnListener
    {
        void onCallback(int flag, String path);
    }

    /**
     * Requested crop output size, passed to the crop intent as outputX and outputY.
     */
    private static int m_width;
    private static int m_height;
    private static final int PHOTO_REQUEST_CODE = 1;// 相册请求码
    private static final int PHOTO_REQUEST_CAMERA = 2;// 相机请求码
    /**
     * Request code for the crop activity's result.
     */
    private static final int PHOTORESOULT = 3;// 结果
    /**
     * Holds the camera output URI while the camera runs, then the crop output URI; CallbackToUnity
     * resets it to null.
     */
    private static Uri m_cropImageUri;// 图片

    private static OnListener m_listener;

    /**
     * Return values of createDir, which its caller does not check.
     */
    private static final int FLAG_SUCCESS = 1;
    private static final int FLAG_EXISTS = 2;
    private static final int FLAG_FAILED = 3;

    /**
     * Static handoff from OpenAlbum/OpenCamera to onCreate, since the launching intent carries no
     * extras.
     */
    private static final int OPEN_NONE = 0;
    private static final int OPEN_PHOTO = 1;
    private static final int OPEN_CAMERA = 2;
    private static int m_openType = OPEN_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SetStrictMode();
        if (m_openType == OPEN_CAMERA)
            OnOpenCamera();
        else if (m_openType == OPEN_PHOTO)
            OnOpenAlbum();

        // Reset so that a later creation of this activity does not launch the picker or camera
        // again on its own.
        m_openType = OPEN_NONE;
    }

    private void SetStrictMode()
    {
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        vmPolicyBuilder.detectFileUriExposure();
    }

    /**
     * Called from Unity; size and listener are stored statically because the new activity
     * instance, not this call, handles the results.
     */
    public static void OpenAlbum(int r_width, int r_height, OnListener r_listener)
    {
        m_listener = r_listener;
        m_width = r_width;
        m_height = r_height;
        m_openType = OPEN_PHOTO;

        Intent intent = new Intent();
        intent.setClass(UnityPlayer.currentActivity, ImagePickerActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Same handoff as OpenAlbum, but it selects the camera mode.
     */
    private static void OpenCamera(int r_width, int r_height, OnListener r_listener)
    {
        m_listener = r_listener;
        m_width = r_width;
        m_height = r_height;
        m_openType = OPEN_CAMERA;

        Intent intent = new Intent();
        intent.setClass(UnityPlayer.currentActivity, ImagePickerActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    private void OnOpenAlbum()
    {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the pick to images in shared external storage.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_CODE);
    }

    private void OnOpenCamera()
    {
        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to temp.jpg in the cache folder; the URI is kept
        // so the camera result branch can crop it.
        m_cropImageUri = Uri.fromFile(new File(getExternalCacheDirPath(),"temp.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_cropImageUri);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * Single exit for every flow: notify, clear the shared URI, and close this activity so control
     * returns to Unity.
     */
    private void CallbackToUnity(int r_code, String r_path)
    {
        if (m_listener != null)
            m_listener.onCallback(r_code, r_path);

        m_cropImageUri = null;
        finish();
    }

    /**
     * Returns null when no data URI came back, which cropPhoto reports as -4.
     */
    private Uri GetUri(Intent intent)
    {
        if (intent == null || intent.getData() == null)
            return null;
        Uri uri = intent.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            uri = GetUri(new File(intent.getData().getPath()));

        return uri;
    }

    /**
     * From Q a FileProvider URI is built under the authority packageName + ".fileprovider", which
     * must match a provider declared for the app; older versions use a plain file URI.
     */
    private Uri GetUri(File file)
    {
        Uri uri = null;
        if (file == null)
            return uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
        else
            uri = Uri.fromFile(file);

        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes route the three steps: picker and camera results go to cropPhoto, and the
        // crop result goes to SaveBitmap.
        if (requestCode == PHOTO_REQUEST_CODE) // 相册选取
        {
            // Without returned data there is no URI to crop, so -1 is reported.
            if (data == null)
            {
                Log.e("Unity", "onActivityResult data == null");
                CallbackToUnity(-1, "");
                return;
            }

            // From Q the picked content is copied to a private cache file and then to temp.jpg, so
            // the crop activity receives a file URI instead of the picker's content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                File oldFile = GetFileFromUri(this,data.getData());
                File newFile = new File(getExternalCacheDirPath(),"temp.jpg");
                try
                {
                    // true overwrites a temp.jpg left by an earlier pick or photo.
                    CopyFile(oldFile, newFile,true);
                    Log.e("Unity", newFile.getAbsolutePath());
                    cropPhoto(Uri.fromFile(newFile));
                }
                catch (Exception e)
                {
                    Log.e("Unity", e.getMessage());
                    e.printStackTrace();
                    // A null file from GetFileFromUri or a copy error ends here as -11.
                    CallbackToUnity(-11, "");
                }
            }
            else
                cropPhoto(GetUri(data));
        }
        else if (requestCode == PHOTO_REQUEST_CAMERA) // 拍照选取
        {
            // Any result other than RESULT_OK from the camera is reported as -2.
            if (m_cropImageUri == null || resultCode != RESULT_OK)
            {
                Log.e("Unity", "onActivityResult camera cancelled or cropImageUri == null");
                CallbackToUnity(-2, "");
                return;
            }

            cropPhoto(m_cropImageUri);
        }
        else if (requestCode == PHOTORESOULT)// 裁剪后的结果
        {
            // The crop output URI is set in cropPhoto; without it there is nothing to read.
            if (m_cropImageUri == null)
            {
                CallbackToUnity(-10, "");
                return;
            }

            try
            {
                // Reads the crop output through the URI prepared in cropPhoto.
                InputStream cropStream = getContentResolver().openInputStream(m_cropImageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(cropStream);
                cropStream.close();
                // A stream that does not decode gives a null bitmap, which SaveBitmap reports as
                // -6; its own IOException lands in this catch as -3.
                SaveBitmap(bitmap);
            } catch (IOException e)
            {
                Log.e("Unity", "BitmapFactory.decodeStream error");
                e.printStackTrace();
                CallbackToUnity(-3, "");
            }
        }
        else
            CallbackToUnity(-99, "");
    }

    private void cropPhoto(Uri uri)
    {
        if (uri == null)
        {
            Log.e("Unity", "cropPhoto error : uri == null");
            CallbackToUnity(-4, "");
            return;
        }

        // The crop output file is recreated empty each time, so the crop activity writes into a
        // fresh file.
        File trimmedImage = new File(getExternalCacheDirPath(), "crop_image.jpg");
        try
        {
            if (trimmedImage.exists())
                trimmedImage.delete();

            trimmedImage.createNewFile();
        } catch (IOException e)
        {
            Log.e("Unity", "File CropPhoto error");
            e.printStackTrace();
            CallbackToUnity(-5, "");
            return;
        }

        // The shared URI now names the crop output and replaces the camera file URI. The intent
        // below passes the same file as a file URI in EXTRA_OUTPUT.
        m_cropImageUri = GetUri(trimmedImage);
        Intent intent = new Intent("com.android.camera.action.CROP", null);
        //设置Uri和类型
        intent.setDataAndType(uri, "image/*");
        //授权
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The grants apply to the data URI, so the crop app can open a FileProvider or content
        // source.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //设置可裁剪
        intent.putExtra("crop", "true");
        //是否保留比例
        intent.putExtra("scale", true);
        //裁剪区的比例
        intent.putExtra("aspectX", 1);
        // A 1:1 aspect makes the crop area square, whatever outputX and outputY are.
        intent.putExtra("aspectY", 1);
        //设置裁剪区的宽高
        intent.putExtra("outputX", m_width);
        intent.putExtra("outputY", m_height);
        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", true);
        //设置输出的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //设置输出的Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(trimmedImage));
        //关闭人脸识别
        intent.putExtra("noFaceDetection", true);
        // If no app handles the crop action, starting it throws and -7 is reported.
        try
        {
            startActivityForResult(intent, PHOTORESOULT);
        }
        catch (Exception e)
        {
            Log.e("Unity", "startPhotoZoom.startActivityForResult error");
            e.printStackTrace();
            CallbackToUnity(-7, "");
        }
    }

    /**
     * Re-encodes at JPEG quality 100 to one fixed file name, so each successful pick overwrites
     * the previous result.
     */
    private void SaveBitmap(Bitmap r_bitmap) throws IOException
    {
        if (r_bitmap == null)
        {
            Log.e("Unity", "SaveBitmap error : bitmap == null");
            CallbackToUnity(-6, "");
            return;
        }

        final String path = getExternalCacheDirPath() + "/UnityPickerTemp.jpg";
        FileOutputStream fout = new FileOutputStream(path);
        r_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        fout.flush();
        fout.close();

        CallbackToUnity(0, path);
    }

    /**
     * Creates the chosen cache folder if needed before any file is written there.
     */
    private String getExternalCacheDirPath()
    {
        String dirPath = getExternalCache();
        createDir(dirPath);
        return dirPath;
    }

    /**
     * Up to P this is the app's external cache folder. From Q it is the first app media folder, or
     * the root of external storage when that array is empty.
     */
    private String getExternalCache()
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
        {
            return UnityPlayer.currentActivity.getExternalCacheDir().getPath();
        }

        File[] strPaths = UnityPlayer.currentActivity.getExternalMediaDirs();
        if (strPaths != null && strPaths.length > 0)
        {
            return strPaths[0].getPath();
        }
        else
        {
            return Environment.getExternalStorageDirectory().getPath();
        }
    }

    /**
     * mkdirs also creates missing parents; the separator appended to path only affects the log
     * text.
     */
    private int createDir(String path)
    {
        File dir = new File(path);
        if (dir.exists())
        {// 判断目录是否存在
            Log.w("Unity", "The directory [ " + path + " ] has already exists");
            return FLAG_EXISTS;
        }

        if (!path.endsWith(File.separator))
        {// 结尾是否以"/"结束
            path = path + File.separator;
        }

        if (dir.mkdirs())
        {// 创建目标目录
            Log.d("Unity", "create directory [ " + path + " ] success");
            return FLAG_SUCCESS;
        } else
        {
            Log.e("Unity", "create directory [ " + path + " ] failed");
            return FLAG_FAILED;
        }
    }

    /**
     * Checks that the source exists and is a readable regular file and that the target is set,
     * throwing with the offending path. An existing target is deleted only when r_cover is true.
     */
    private static void CopyFile(File r_source, File r_to, Boolean r_cover) throws Exception
    {
        if (r_source == null)
        {
            throw new Exception("r_source is null");
        }

        if (!r_source.exists())
        {
            throw new Exception("r_source is not exists : " + r_source.getAbsolutePath());
        }

        if (!r_source.isFile())
        {
            throw new Exception("r_source is not a file : " + r_source.getAbsolutePath());
        }

        if (!r_source.canRead())
        {
            throw new Exception("r_source can not read : " + r_source.getAbsolutePath());
        }

        if (r_to == null)
        {
            throw new Exception("r_to is null");
        }

        if (r_to.exists())
        {
            if (!r_cover)
            {
                throw new Exception("r_to is exists : " + r_to.getAbsolutePath());
            }
            else
            {
                r_to.delete();
            }
        }

        FileInputStream fosfrom = new FileInputStream(r_source);
        FileOutputStream fosto = new FileOutputStream(r_to);

        // The buffer is sized from available(), and each pass writes exactly the count that read
        // returned.
        byte bt[] = new byte[fosfrom.available()];
        int c;
        while ((c = fosfrom.read(bt)) > 0)
        {
            fosto.write(bt, 0, c); //将内容写到新文件当中
        }

        fosfrom.close();
        fosto.close();
    }

    private static File GetFileFromUri(Context context, Uri uri)
    {
        if (context != null && uri != null)
        {
            String scheme = uri.getScheme();
            // file URIs map straight to their path; any other scheme is opened through the
            // ContentResolver and copied into the private cache folder.
            if (scheme.equals("file"))
            {
                return new File(uri.getPath());
            }
            else
            {
                ContentResolver contentResolver = context.getContentResolver();
                String mimeType = contentResolver.getType(uri);
                // The two longs are added before the string join: millis 5000 plus round((0.25 +
                // 1.0) × 1000) = 1250 gives 6250, so image/jpeg yields "6250.jpg".
                String cacheFileName = System.currentTimeMillis() + Math.round((Math.random() + 1.0) * 1000.0) + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                try
                {
                    InputStream inputStream = contentResolver.openInputStream(uri);
                    File cacheFile = new File(context.getCacheDir().getAbsolutePath(), cacheFileName);
                    FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                    // FileUtils.copy needs API 29, and this method is only reached from the Q
                    // branch of onActivityResult.
                    FileUtils.copy(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    return cacheFile;
                } catch (IOException e)
                {
                    e.printStackTrace();
                    // A null return is rejected by CopyFile as "r_source is null".
                    return null;
                }
            }
        }
        else
        {
            return null;
        }
    }
}
