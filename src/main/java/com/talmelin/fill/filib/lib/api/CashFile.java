/*
 * Writes and reads whole strings to and from files, and creates named folders under the app's
 * external files directory.
 */
package com.talmelin.fill.filib.lib.api;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CashFile {
    private Context context;
    public CashFile(Context context){
        this.context = context;
    }
    public void writeJson(File file, String content) throws IOException {
        FileOutputStream fout =null;
        try {
            // Opening the stream truncates an existing file, so each write replaces the old
            // content; bytes use the platform default charset.
            fout= new FileOutputStream(file);
            fout.write(content.getBytes());
        }finally {
            if(fout!=null) {
                try {
                    // A failure while closing is swallowed, so only open or write errors reach the
                    // caller.
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String readJson(File file) throws IOException{

            FileInputStream fin = new FileInputStream(file);
        try {
            int size = fin.available();
            byte[] buff = new byte[size];
            fin.read(buff, 0 , size);
            return new String(buff);
        } finally {
            fin.close();
        }

    }

    public File getAlbumStorageDir(String albumName) {

        File file = new File(context.getExternalFilesDir(null),albumName);

        if (!file.exists()){
            // If creation fails, only a log line is written and the File is still returned, so the
            // directory may not exist.
            if (!file.mkdirs()) {

                Log.e("lol","Директория не создана");

            }

        }
        return file;
    }
    public byte[] readBin() {


        return null;
    }
    public void writeBin(byte[] bytes) {



    }
}
