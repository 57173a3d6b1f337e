/*
 * Start screen. doCamera asks a camera app to write the photo into one fixed temp file, and only a
 * RESULT_OK reply makes onActivityResult replace this screen with Elements. doGallery replaces it
 * with Gallery at once. Both switches finish this screen with no transition animation.
 */
package com.velrira.photolook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * Start screen: asks the camera app for the photo that Elements dresses, or opens the gallery.
 */
public class Take extends Anuncios {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take);
	}

	public void doCamera(View v) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VelriRa/temp");
		dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The intent sent to Elements carries no path, so this fixed file is where the photo has
		// to be.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "imgTemp.jpg")));
		// onActivityResult looks only at the result code, not at this request code 100.
		startActivityForResult(intent, 100);
	}

	/**
	 * A cancelled capture leaves this screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, Elements.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	public void doGallery(View v) {
		Intent intent = new Intent(this, Gallery.class);
		// A value of 1 makes the gallery's back navigation return here.
		intent.putExtra("pantalla", 1);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
