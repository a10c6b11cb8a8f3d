/*
 * Downloads the image named by an article map's "iurl" entry off the main thread, decodes it and
 * scales it to 90 by 86 pixels. It then reports to the Listener with either the bitmap and the
 * same map, or the map's "id" as text on failure.
 */
package com.a.akshay.marketingnews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class LoadImage extends AsyncTask<HashMap<String, String>, Void, Bitmap> {
    HashMap<String, String> articles[];
    private Listener mListener;
    public interface Listener{
        void onImageLoaded(Bitmap bitmap,HashMap<String,String> article);
        void onError(String id);
    }
    public LoadImage(Listener listener){
        mListener=listener;
    }


    @Override
    protected Bitmap doInBackground(HashMap<String, String>... params) {

        articles = params;
        Bitmap bitmap;
        String imageUrl=articles[0].get("iurl");
        try
        {
            BitmapFactory.Options options= new BitmapFactory.Options();
            options.inPreferredConfig= Bitmap.Config.ARGB_8888;

            // Any IOException, including a malformed URL, ends in a null bitmap and so in onError.
            InputStream inputStream=(InputStream)new URL(imageUrl).getContent();
            bitmap= BitmapFactory.decodeStream(inputStream,null,options);
            inputStream.close();
            // A stream that does not decode gives null here, which also routes to onError.
            if (bitmap != null) {
               int desiWidth=90;
                int desiHeight=86;
                 // Scaling ignores the aspect ratio, and false turns off filtering.
                 bitmap= Bitmap.createScaledBitmap(bitmap, desiWidth,
                        desiHeight, false);



            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
            bitmap=null;
        }
        return bitmap;
    }



    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            mListener.onImageLoaded(result,articles[0]);
        } else {
            mListener.onError(String.valueOf(articles[0].get("id")));

        }
    }



}
