/*
 * Fetches a URL with an HTTPS GET and returns the whole response body as text, with a newline
 * after each line.
 */
package com.talmelin.fill.filib.lib.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ApiTools {
    public static String getStringContent(String sUrl, int readTimeout) throws IOException {
        BufferedReader inStream =null;
        try {
        URL url = new URL(sUrl);
        // The cast needs an https URL; an http URL opens a different connection class and throws
        // ClassCastException.
        HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setReadTimeout(readTimeout);
        urlConnection.connect();
        inStream = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String line;
        StringBuilder inString = new StringBuilder();
        while ((line = inStream.readLine()) != null) {
            // readLine drops line terminators and a newline is added after each line, so a body
            // "a\r\nb" comes back as "a\nb\n".
            inString.append(line).append("\n");
        }
        return inString.toString();
        }finally {
            if(inStream!=null){
                inStream.close();
            }
        }
    }
}
