/*
 * Runs the photo editor: it shows a square copy of the temporary photo from external storage, lets
 * the user pick an overlay category and then an item from a grid, and stacks each chosen item as a
 * new child of frElements. Category buttons write the static CODIGO before they build a fresh
 * Adapter, because the adapter and onItemClick both read that code to choose the drawable set.
 * dropElements removes the newest overlay. Saving renders frFoto to a bitmap, writes it out and
 * moves to Result, while back leads to Take.
 */
package com.velrira.photolook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Elements extends Anuncios implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Current category, 1 to 9, shared with Adapter; being static, it is read without a reference
	 * to this activity and keeps its value across instances.
	 */
	public static int CODIGO;
	LinearLayout linearElements, linearText, banner;
	GridView grid;
	Adapter adaptador;
	FrameLayout frElements, frcerrar, frFoto, completa1, completa2, exCerrar;
	

	ImageView bPelo, bSombrero, bGafas, bBarbas, bBufanda, bOjos, bCejas, bBocas,
			bHeridas,bCara,foto;

	// Guardar imagen
	File file;
	File dir;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_elements);
		
		
		grid = (GridView) findViewById(R.id.gvListaElemtos);
		frElements = (FrameLayout) findViewById(R.id.frElements);
		linearElements = (LinearLayout) findViewById(R.id.linearElements);
		linearText= (LinearLayout) findViewById(R.id.lineartext);
		
		bPelo = (ImageView) findViewById(R.id.bPelo);
		bSombrero = (ImageView) findViewById(R.id.bSombrero);
		bGafas = (ImageView) findViewById(R.id.bGafas);
		bBarbas = (ImageView) findViewById(R.id.bBarbas);
		bBufanda = (ImageView) findViewById(R.id.bBufanda);
		bOjos = (ImageView) findViewById(R.id.bOjos);
		bCejas = (ImageView) findViewById(R.id.bCejas);
		bBocas = (ImageView) findViewById(R.id.bBocas);
		bHeridas = (ImageView) findViewById(R.id.bHeridas);
		frcerrar = (FrameLayout) findViewById(R.id.cerrar);
		foto= (ImageView) findViewById(R.id.foto);
		frFoto= (FrameLayout) findViewById(R.id.frFoto);
		banner=(LinearLayout) findViewById(R.id.hueco_banner);
		completa1=(FrameLayout) findViewById(R.id.sinBut1);
		completa2=(FrameLayout) findViewById(R.id.sinBut2);
		exCerrar=(FrameLayout) findViewById(R.id.exCerrar);
		
		bPelo.setOnClickListener(this);
		bSombrero.setOnClickListener(this);
		bGafas.setOnClickListener(this);
		bBarbas.setOnClickListener(this);
		bBufanda.setOnClickListener(this);
		bOjos.setOnClickListener(this);
		bCejas.setOnClickListener(this);
		bBocas.setOnClickListener(this);
		bHeridas.setOnClickListener(this);
		frcerrar.setOnClickListener(this);
		exCerrar.setOnClickListener(this);
	
		
	banner(banner); 
		

	Anuncio();
	
	
	// The permanent menu key is queried only on API 14 and above; without such a key the two
	// filler frames are removed, and on older versions they keep the visibility set in the layout.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
	if (!hasMenuKey){
		
		completa1.setVisibility(View.GONE);
		completa2.setVisibility(View.GONE);
		
	}else{
		
		completa1.setVisibility(View.VISIBLE);
		completa2.setVisibility(View.VISIBLE);
		
	}
	}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Anchura_pts = dm.widthPixels;
	
		// Loads the temp photo that doSave rewrites, then scales it so both sides equal the screen
		// width; the photo fills a square as wide as the display whatever its own aspect, e.g.
		// 1080 px gives 1080x1080.
		Bitmap bmImagen = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/VelriRa/temp/" +  "imgTemp.jpg");

		// Escalamos la foto a un cuadrado del ancho de la pantalla
		bmImagen = Bitmap. createScaledBitmap(bmImagen, Anchura_pts, Anchura_pts, true);
				foto.setImageBitmap(bmImagen);
	

	}

	// ESTE METODO SE LLAMARÁ CUANDO SELECCIONAMOS UN ELEMENTO DEL GRID PARA PONERLO EN NUESTRA FOTO
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {

		String name = "";

		// Each prefix doubles the first letter of the thumbnail prefix Adapter uses, so the grid
		// shows one drawable and the photo gets its counterpart with the same number.
		switch (CODIGO) {
		case 1:
			name = "bbar_"; // BARBAS
			break;
		case 2:
			name = "bboc_"; // BOCAS
			break;
		case 3:
			name = "bbuf_"; // BUFANDAS
			break;
		case 4:
			name = "ccej_"; // CEJAS
			break;
		case 5:
			name = "ggaf_"; // GAFAS
			break;
		case 6:
			name = "ooj_"; // OJOS
			break;
		case 7:
			name = "ppel_"; // PELOS
			break;
		case 8:
			name = "ssom_"; // SOMBREROS
			break;
		case 9:
			name = "hher_"; // heridas
			break;

		}

		// Position 0 maps to number 1, matching Adapter's index of number minus one; e.g. position
		// 2 with code 8 looks up ssom_3.
		int idElemento = Elements.this.getResources().getIdentifier(
				name + (pos + 1), "drawable",
				Elements.this.getPackageName());

		Bitmap bmImagen = BitmapFactory.decodeResource(
				Elements.this.getResources(), idElemento);

		
		// Ahora que tenemos la imagen, la añadimos a la vista
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		// Each overlay spans the whole frame from the top and is added after the earlier ones, so
		// later picks draw above them.
		lp.gravity = Gravity.TOP;

		View view = new Sandbox(this, bmImagen);

		frElements.addView(view, lp);

		// The picker closes after each choice, so a category button must be pressed again to add
		// another item.
		linearElements.setVisibility(View.GONE);
	}

	
	
	@Override
	public void onClick(View v) {

		// Each category branch sets CODIGO before it builds the adapter, since Adapter's count and
		// images read the code; a new adapter also scans the drawables again.
		if (v.getId() == bPelo.getId()) {

			CODIGO = 7;
			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bSombrero.getId()) {

			CODIGO = 8;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bGafas.getId()) {

			CODIGO = 5;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bBarbas.getId()) {

			CODIGO = 1;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bBufanda.getId()) {

			CODIGO = 3;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bOjos.getId()) {

			CODIGO = 6;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bCejas.getId()) {

			CODIGO = 4;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bBocas.getId()) {

			CODIGO = 2;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);

		} else if (v.getId() == bHeridas.getId()) {

			CODIGO = 9;

			adaptador = new Adapter(getBaseContext());
			grid.setAdapter(adaptador);
			grid.setOnItemClickListener(this);
			linearElements.setVisibility(View.VISIBLE);		
	

		} else if (v.getId() == frcerrar.getId()) {

				linearElements.setVisibility(View.GONE);		
		
		} else if (v.getId() == exCerrar.getId()) {

			linearText.setVisibility(View.GONE);	
		
	} 

	}

	
	
	
	public void dropElements(View v) {

		/*
		 * Cada elemento que pongamos se añade como un hijo, y por tanto eliminamos el último:
		 * el que está en la posición numero de hijos menos uno.
		 */
		int numeroHijos = frElements.getChildCount();
		// With no overlays left the call does nothing.
		if (numeroHijos > 0) {
			frElements.removeViewAt(numeroHijos - 1);

		}


	}

	
	
	/**
	 * Opens Take and finishes this activity, so the editor is not left on the back stack.
	 */
	public void onBackPressed() {
		
	Intent intent = new Intent(this, Take.class);
		
		startActivity(intent);
		
		finish();

	}
	
	
	
	
	/**
	 * The drawing cache of frFoto holds the photo with all overlays. It is written twice: as a
	 * timestamped copy under /VelriRa/ only when external storage is mounted, and always over
	 * temp/imgTemp.jpg, the file onCreate loads.
	 */
	@SuppressWarnings("unused")
	public void doSave(View v) {

		// Caching must be on before buildDrawingCache; the returned bitmap belongs to the view and
		// is usable only until destroyDrawingCache below.
		frFoto.setDrawingCacheEnabled(true);
		frFoto.buildDrawingCache();
		Bitmap bm_collage= frFoto.getDrawingCache();

	if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){

			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VelriRa/");
			// mkdir creates only this last folder, directly under the storage root; its result is
			// not checked, so a folder that already exists is fine.
			dir.mkdir();
			

			Time currentTime = new Time();
			currentTime.setToNow();
			// format2445 yields a compact date-time string, so saves made in different seconds get
			// different names.
			String time = currentTime.format2445();
			file = new File(dir, "img" + time + ".jpg");
		
			
			FileOutputStream out;
			boolean guardada = false;
			try {
				out = new FileOutputStream(file);
				bm_collage.compress(
						Bitmap.CompressFormat.JPEG, 100,
						out);
				out.close();
				// Set only once compress and close both return without an exception; the toast
				// below reads it.
				guardada = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Avisamos al escaner de medios para que la imagen aparezca en la galeria
			// The scan may start after file points at the temp copy, so it keeps its own path.
			final String ruta = file.getAbsolutePath();
			// The instance opens its own connection in its initializer; the scan runs once
			// connected, and the connection closes when that scan completes.
			MediaScannerConnection.MediaScannerConnectionClient mediaScanner= new MediaScannerConnection.MediaScannerConnectionClient() {
		
				public MediaScannerConnection	msc	= null;
				{
					msc = new MediaScannerConnection(getApplicationContext(), this);
					msc.connect();
				}
		
				@Override
				public void onMediaScannerConnected() {
					msc.scanFile(ruta, null);
		
				}
		
				@Override
				public void onScanCompleted(String path, Uri uri) {
					msc.disconnect();
				}
			};
			
			Toast.makeText(getBaseContext(),
					(guardada ? "Image saved in  " : "Image could not be saved in  ") +file.getAbsolutePath(),
					Toast.LENGTH_LONG).show(); 
			
		} else {

			Toast.makeText(getBaseContext(),
					"Image only can saved in External SD",
					Toast.LENGTH_SHORT).show();
		}
		
	// Guardamos tambien una copia temporal de la imagen
				dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VelriRa/temp");
				// temp sits inside /VelriRa/, and mkdir makes no parent folders, so this call
				// creates it only when that parent already exists.
				dir.mkdir();
				
				file = new File(dir, "imgTemp.jpg");
					FileOutputStream out1;
				try {
					out1 = new FileOutputStream(file);
					bm_collage.compress(
							Bitmap.CompressFormat.JPEG, 100,
							out1);
					out1.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				//	ENVIAMOS A LA ACTIVITY QUE MUESTRA EL RESULTADO
	
	
				frFoto.destroyDrawingCache();
				frFoto.setDrawingCacheEnabled(false);
			
				
				Intent intent = new Intent(this, Result.class);
				
				startActivity(intent);
				// A zero animation makes the switch to Result immediate, and finish drops the
				// editor from the back stack.
				overridePendingTransition(0, 0);
				finish();
			
	}
	
}
