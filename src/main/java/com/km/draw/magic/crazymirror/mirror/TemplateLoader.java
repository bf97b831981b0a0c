/*
 * Reads assets/templates/<name> into one string, joining the lines without separators, and returns
 * null if the asset cannot be opened or read.
 */
package com.km.draw.magic.crazymirror.mirror;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TemplateLoader {
    public static String loadTemplate(Context context, String templateName) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("templates/" + templateName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops the line breaks, so a multi-line JSON file comes back on a single
            // line; the JSON structure is unaffected outside string values.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            Log.d("examplecorp", stringBuilder.toString());
            bufferedReader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
