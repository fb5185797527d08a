package com.obbetia.connect.healthmanager.core.json;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class is used to fetch images from URL and to save them.
 */
public class ProductOverviewImages {
    private FileOutputStream fos = null;
    private String TAG = ProductOverviewImages.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ProductOverviewImages.class);
    private String basePath = null;


    /**
     * This method is used to fetch the bitmap images from the URL.
     * Returns null if the image could not be fetched or decoded.
     */
    public Bitmap getBitmapFromURL(String src) throws IOException {
        InputStream in = null;
        try {
            // strip JSON array brackets and quotes around the URL
            src = src.replace("[", "").replace("]", "").replace("\"", "");
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            // decodeStream gives null when the bytes are not a decodable image, so callers must
            // check for null even without an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap;
        } catch (Exception ex) {
            log.error(TAG, "getBitmapFromURL() - ", ex);
            return null;
        } finally {
            if(in != null) {
                in.close();
            }
        }
    }

    /**
     * This method is used to save the images as PNG in the given folder of the app's files directory.
     */
    public void saveBitmap(Context context, Bitmap bitmap, String image_name, String folder_name) {
        basePath = context.getFilesDir().getPath() + File.separator+folder_name+File.separator;
        File file = new File(basePath + File.separator + image_name);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole image is encoded in
        // memory before the file is opened.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        try {
            if(file.exists()){
                file.delete();
            }
            // createNewFile throws, and the error is only logged, when the folder does not exist
            // yet; this method does not create it.
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.close();
        } catch (Exception e) {
            log.error(TAG, "saveBitmap() - ", e);
        }
    }
}
