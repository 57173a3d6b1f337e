/*
 * Shows the image stored at VelriRa/temp/imgTemp.jpg on external storage and offers three ways
 * out: back to Take, on to Gallery, or sharing a file from the VelriRa folder. On API 14 and
 * above, two frames are shown only when the device has a permanent menu key. Each navigation
 * starts the next screen without an animation and then finishes this one.
 */
package com.velrira.photolook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

public class Result extends Anuncios {

	ImageView imageResult;
	Bitmap bmImagen;
	LinearLayout banner;
   	FrameLayout completa1, completa2;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		imageResult = (ImageView) findViewById(R.id.imgResult);
		

		// Anuncios -------------------------------------------------
		  banner=(LinearLayout) this.findViewById(R.id.hueco_banner);
		  completa1= (FrameLayout) findViewById(R.id.sinBut1); 
	      completa2= (FrameLayout) findViewById(R.id.sinBut2);
	      banner(banner);
		  
			// Below API 14 the frames keep whatever visibility the layout gives them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				if (ViewConfiguration.get(this).hasPermanentMenuKey()){
					completa1.setVisibility(View.VISIBLE);
					completa2.setVisibility(View.VISIBLE);
				}else{
					completa1.setVisibility(View.GONE);
					completa2.setVisibility(View.GONE);
				}
			}
		// ----------------------------------------------------------
		
		bmImagen = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/VelriRa/temp/imgTemp.jpg");

		imageResult.setImageBitmap(bmImagen);
	}

	public void doHome(View v) {
		Intent i = new Intent(this, Take.class);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	public void doGallery(View v) {
		Intent i = new Intent(this, Gallery.class);
		// The value 2 makes Gallery's back navigation return here instead of to Take.
		i.putExtra("pantalla", 2);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	public void doShare(View v) {

		// Buscamos y ordenamos los archivos del directorio
		// Buscamos directorio raiz
		final File fich = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/VelriRa/");

		// Creamos array de string con listado de ficheros del directorio
		final String[] listaArchivos = fich.list();
		// Without the folder or with fewer than two entries there is nothing to share. The list
		// includes subfolders such as temp, not only images.
		if (listaArchivos == null || listaArchivos.length < 2) {
			return;
		}
		// Names sort in natural String order, case-sensitive with uppercase first, e.g. ["a.jpg",
		// "b.jpg", "temp"] picks "b.jpg".
		Arrays.sort(listaArchivos);
		// Penultimo elemento en orden alfabetico
		Uri uri = Uri.fromFile(new File(fich, listaArchivos[listaArchivos.length - 2]));

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/PNG");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, "Compartir foto"));
	}

	@Override
	public void onBackPressed() {
		// Back always goes to Take, whichever screen opened this one.
		Intent intent = new Intent(this, Take.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
