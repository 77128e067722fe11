/*
 * Caches the assets of coloring pictures in a "color" folder under the app's external files
 * directory: preview PNGs, gzip-compressed JSON fetched from the server, and plain JSON progress
 * strings. Every method names its file by the part of the name after the first slash, so a name
 * must contain a slash, while server URLs use the whole name. The server base URL comes from a
 * string resource whose id is stored in SpStorage under API_URL. testFile must have stored the
 * gzip file before readStringJson can return anything but null.
 */
package com.talmelin.fill.filib.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Локальный клш изображений и их пргрессоов
 */
public class ImgCash {

    private final String LOG_TAG = "F_CASH";
    /**
     * Subfolder shared by every method; changing it leaves existing cached files unread.
     */
    private final String FOLDER = "color";
    /**
     * Chunk size for the read loop in unGZip.
     */
    private static final int ZIP_BUFFER_SIZE = 2048;

    private Context context;

    public ImgCash(Context context){
        this.context = context;
    }

    /**
     * Возварщает картинку по имени, если она не будет найдена, то идет за ней на сервер, после закидывает на диск
     */
    public Bitmap readPreviewFile(String name) throws IOException {
        // For "cat/fox" the cached file is "fox", while the download URL keeps "cat/fox".
        String[] tempArr = name.split("/");
        File file = new File(getAlbumStorageDir(FOLDER) + File.separator + tempArr[1]);

        //  Сперва пытаемся считать, если не вышло карабкаемся в интернет
        try {
            // A missing or unreadable file, or one that decodes to null, falls through to the
            // download below.
            FileInputStream fis = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(fis);
            fis.close();
            if(b != null)
                return b;
        } catch (IOException e) {
        }

        Bitmap bmp = null;

        String url;
        SpStorage spStorage = new SpStorage(context);
        // The stored int is used as a string resource id that holds the base URL, so the value
        // saved under API_URL must be a resource id.
        url = context.getResources().getString(spStorage.getInt(SpKey.API_URL, 0)) + "resource/" + name + ".png";
        // Unlike the disk read, network errors are not caught and reach the caller as IOException.
        InputStream in = new URL(url).openConnection().getInputStream();
        // If the response does not decode, bmp is null and compress throws a NullPointerException,
        // which ImgCashLoader catches.
        bmp = BitmapFactory.decodeStream(in);
        in.close();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            // A failed write is only logged; the downloaded bitmap is still returned and the next
            // call downloads it again.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bmp;
    }

    /**
     * Скачивает сжатый json файл картинки с сервера, если его еще нет на диске
     */
    public void testFile(String name) {
        String[] tempArr = name.split("/");
        // The gzip is cached under the name's second segment plus ".json.gz"; if the file exists
        // it is not downloaded again.
        File file = new File(getAlbumStorageDir(FOLDER) + File.separator + tempArr[1] + ".json.gz");
        if(file.exists())
            return;

        int count;
        byte buffer[] = new byte[1024];
        String url;
        SpStorage spStorage = new SpStorage(context);

        // Same URL scheme as the preview, with ".json.gz" in place of ".png".
        url = context.getResources().getString(spStorage.getInt(SpKey.API_URL, 0)) + "resource/" + name + ".json.gz";

        // Open connection to URL.
        BufferedInputStream bufferedInputStream = null;
        try {
            // If the connection fails, no file is created, so exists() stays false and a later
            // call retries.
            bufferedInputStream = new BufferedInputStream(new URL(url).openStream());
        } catch (IOException e) {
            return;
        }

        // Stream to the destination.
        FileOutputStream out = null;
        try {
            // Creating the output stream creates the file before any bytes arrive.
            out = new FileOutputStream(file);
            while ((count = bufferedInputStream.read(buffer, 0, 1024)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // A read error mid-download removes the partial file, so a later call downloads again.
            file.delete();
        } finally {
            // Close the output stream and stream from URL.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
            try {
                bufferedInputStream.close();
            } catch (IOException ignore) {
            }
        }
    }



    /**
     * Достает строковый свг файл, и возвращает его
     */
    public String readStringJson(String name) throws IOException {
        String[] tempArr = name.split("/");
        // The whole compressed file is read into memory, then decompressed in one pass.
        File readFile = new File(getAlbumStorageDir(FOLDER) + File.separator + tempArr[1] + ".json.gz");
        //  Считываем из загруженного  файла

        byte[] buffer = new byte[4096];
        ByteArrayOutputStream bos = null;
        InputStream fis = null;
        byte[] data = null;
        // A missing file leaves data null and the method returns null; other read errors propagate
        // as IOException.
        try {
            bos = new ByteArrayOutputStream();
            fis = new FileInputStream(readFile);

            int n = 0;
            while ((n = fis.read(buffer)) != -1)
                bos.write(buffer, 0, n);
            data = bos.toByteArray();
        } catch (FileNotFoundException e) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        // A zero-length file makes unGZip return null, new String(null) then throws a
        // NullPointerException, and the catch below turns that into a null result.
        if(data != null){
            try {
                byte[] unzipped = unGZip(data);
                // Decoded with the default charset, which on Android is UTF-8.
                return new String(unzipped);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null means either that no file was stored or that it could not be decompressed.
        return null;
    }

    /**
     * Возварщает прогресс по имени картинки
     */
    public String readProgress(String name) {
        String[] tempArr = name.split("/");
        // The progress file sits beside the ".json.gz" file of the same name, without the ".gz".
        File file = new File(getAlbumStorageDir(FOLDER) + File.separator + tempArr[1] + ".json");

        String res = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // For a local file, available() gives its remaining length, so the buffer is sized to
            // the whole file and filled by a single read.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer, 0, fis.available());
            fis.close();
            res = new String(buffer);
        } catch (IOException e) {
            // не страшно
        }
        return res;
    }

    /**
     * Записывает готовое изображение на диск
     */
    public void writePreviewFile(String name, Bitmap bmp) {
        // Uses the same path as readPreviewFile, so this replaces the cached preview that method
        // returns.
        String[] tempArr = name.split("/");
        File file = new File(getAlbumStorageDir(FOLDER) + File.separator + tempArr[1]);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Записывает прогресс изображения на диск
     */
    public void writeProgress(String name, String progress) {
        String[] tempArr = name.split("/");
        File file = new File(getAlbumStorageDir(FOLDER) + File.separator + tempArr[1] + ".json");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Replaces the whole file with the string's bytes in the default charset.
            fos.write(progress.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Удаляет файл в дириктроии
     */
    public void removePreview(String name){
        try {
            // Like the other methods, only the part of name after the slash names the file.
            new File(getAlbumStorageDir(FOLDER) + File.separator + name.split("/")[1]).delete();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called on every operation, so a deleted folder is recreated; if mkdirs fails it is only
     * logged, the File is still returned, and later opens fail with FileNotFoundException.
     */
    private File getAlbumStorageDir(String albumName) {
        File file = new File(context.getExternalFilesDir(null), albumName);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(LOG_TAG, "Директория не создана");
            }
        }
        return file;
    }

    private byte[] unGZip(byte[] b) throws IOException {
        // Null or empty input yields null rather than an exception.
        if (b == null || b.length == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b));
            byte[] buffer = new byte[ZIP_BUFFER_SIZE];
            int count = -1;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
        } catch (IOException e) {
            // A truncated or corrupt gzip is an error, not a shorter picture.
            e.printStackTrace();
            // Rethrown so that readStringJson's catch returns null.
            throw e;
        }

        byte[] bs = out.toByteArray();
        out.close();
        return bs;
    }

}
