/*
 * Starts activities whose image result comes back to the caller's onActivityResult under the given
 * request code. One offers a chooser over apps that provide image content. The other starts a
 * camera capture written to a new file and returns that file's Uri to the caller.
 */
package com.belvilio.mmutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class SelectPicUtils {
	/**
	 * If no app can handle the chooser, the exception is printed and nothing starts.
	 */
	public static void selectFromStore(Activity act,int requestCode,String title){
		try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Intent dataIntent = Intent.createChooser(intent, title);
            act.startActivityForResult(dataIntent, requestCode);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * Returns the file Uri the camera is told to write to, so the caller must keep it to find the
	 * photo later; it returns null when creating the file or starting the activity throws.
	 */
	public static Uri selectFromCamare(Activity act,int requestCode,String myImagePath,String title){
		 //调用照相机   
		Uri mSelectedImageForCameraPath = null;
        Intent i = new Intent(    
                MediaStore.ACTION_IMAGE_CAPTURE);    
		try {
			File myImageDir = new File(myImagePath);  
			if(!myImageDir.exists()){
				myImageDir.mkdirs();
			}
            // createTempFile creates an empty file named from a millisecond timestamp plus a
            // generated part, so two calls get different files.
            File imagFile = File.createTempFile("" + System.currentTimeMillis(), ".png", myImageDir);  

            Uri fileNameUri = Uri.fromFile(imagFile);  
            mSelectedImageForCameraPath = fileNameUri;
            i.putExtra(MediaStore.EXTRA_OUTPUT, fileNameUri);   
            Intent dataIntent = Intent.createChooser(i, title);
            act.startActivityForResult(dataIntent, requestCode);
		} catch (Exception ex) {
            ex.printStackTrace();
            mSelectedImageForCameraPath = null;
        }
		return mSelectedImageForCameraPath;
	}
}
