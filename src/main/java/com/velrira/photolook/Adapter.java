/*
 * Fills a grid with thumbnails from one category of overlay drawables, chosen by the static
 * Elements.CODIGO. The constructor reads the generated drawable class by reflection and sorts each
 * id into one of nine lists by name prefix, at the index given by the number after the prefix
 * minus one. getCount and getView read CODIGO on every call and index the same list, so the code
 * must be set before the adapter is built and stay fixed while the grid shows it. getView sizes
 * each cell from the display and shrinks the decoded bitmap with escalar_imagen to fit.
 */
package com.velrira.photolook;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Adapter extends BaseAdapter {

	/**
	 * Each list keeps drawable ids by the number in their names, so index i holds the resource
	 * numbered i+1; Elements uses the same numbering when it resolves a tapped position.
	 */
	private ArrayList<Integer> listaPelos, listaSombreros, listaGafas,
			listaBarbas, listaBufandas, listaOjos, listaCejas, listaBocas,
			listaHeridas;

	
	private DisplayMetrics dm;
	private Bitmap bmImagen; 
	private Bitmap bmEscalado;
	/**
	 * Cell size in pixels, a quarter of the display on each axis, refreshed by every getView call
	 * and read by escalar_imagen.
	 */
	private int pantallaAncho, pantallaAlto;

	/**
	 * Scratch values for the constructor's name parsing; after construction they still hold the
	 * last parsed name and number.
	 */
	private String nombre = "";
	private int pos = 0;
	private Context contexto;

	public Adapter(Context c) {
		this.contexto = c;
		this.listaBarbas = new ArrayList<Integer>();
		this.listaBocas = new ArrayList<Integer>();
		this.listaBufandas = new ArrayList<Integer>();
		this.listaCejas = new ArrayList<Integer>();
		this.listaGafas = new ArrayList<Integer>();
		this.listaOjos = new ArrayList<Integer>();
		this.listaPelos = new ArrayList<Integer>();
		this.listaSombreros = new ArrayList<Integer>();
		this.listaHeridas = new ArrayList<Integer>();

		// Rellenar lista de elementos (cargados dinamicamente por el prefijo del drawable)
		Field[] tipos = R.drawable.class.getFields();
		for (Field f:tipos){
			
			// A suffix that is not an integer, or a failing reflective read, is caught below, so
			// one bad name skips only its own field.
			try {
				
				if (f.getName().startsWith("bar_")) {
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					// add(index, value) needs an index no greater than the list's current size, so
					// an id is kept only if the lower numbers with its prefix came first in
					// getFields order; e.g. bar_3 met while the list holds one id throws, and the
					// catch prints it and skips that field.
					listaBarbas.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("boc_")) {
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					listaBocas.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("buf_")) {
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					listaBufandas.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("cej_")) {
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					listaCejas.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("gaf_")) {
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					listaGafas.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("oj_")) {
					nombre = f.getName();
					// This prefix has three characters, so the number starts at index 3 rather
					// than 4.
					nombre = nombre.substring(3, nombre.length());
					pos = Integer.parseInt(nombre);
					listaOjos.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("pel_")) {
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					listaPelos.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("som_")) {
					System.out.println(f.getName());
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					listaSombreros.add(pos - 1, f.getInt(null));

				} else if (f.getName().startsWith("her_")) {
					System.out.println(f.getName());
					nombre = f.getName();
					nombre = nombre.substring(4, nombre.length());
					pos = Integer.parseInt(nombre);
					listaHeridas.add(pos - 1, f.getInt(null));

				}

			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int posicion) {

		return true;
	}

	public int getCount() {
		int codigoInt = Elements.CODIGO;
		int t = 0;

		// Codes 1 to 9 pick the lists as below, matching the codes Elements sets; any other code
		// gives a count of 0, so the grid shows nothing.
		switch (codigoInt) {
		case 1:
			t = this.listaBarbas.size();
			break;
		case 2:
			t = this.listaBocas.size();
			break;
		case 3:
			t = this.listaBufandas.size();
			break;
		case 4:
			t = this.listaCejas.size();
			break;
		case 5:
			t = this.listaGafas.size();
			break;
		case 6:
			t = this.listaOjos.size();
			break;
		case 7:
			t = this.listaPelos.size();
			break;
		case 8:
			t = this.listaSombreros.size();
			break;
		case 9:
			t = this.listaHeridas.size();
			break;

		default:
			break;
		}

		return t;
	}

	public Object getItem(int posicion) {
		// Item and id are just the position; the drawable is reached through CODIGO and the
		// position instead.
		return posicion;
	}

	public long getItemId(int posicion) {
		return posicion;
	}

	public View getView(int posicion, View view, ViewGroup padre) {

		ImageView imagen = null;
		int codigoInt = Elements.CODIGO;

		// Obtenemos los datos de resolucion
		dm = new DisplayMetrics();
		WindowManager wmElements = (WindowManager) contexto
				.getSystemService(Context.WINDOW_SERVICE);
		wmElements.getDefaultDisplay().getMetrics(dm);

		// Obtenemos la anchura y la altura de la celda (un cuarto de la pantalla)
    	this.pantallaAncho = (int) (dm.widthPixels * 0.25);
        this.pantallaAlto = (int) (dm.heightPixels * 0.25);
		
      
        // A recycled view is reused as it is; only new ImageViews get CENTER_INSIDE, which keeps
        // the bitmap's aspect ratio inside the cell.
        if (view == null) {
			imagen = new ImageView(contexto);
			imagen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			
			imagen = (ImageView) view;
		}
		
		// Decodes the full-size drawable for this position from the list CODIGO selects; the
		// position must be below getCount for the same code.
		switch (codigoInt) {
		case 1:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaBarbas.get(posicion));
			break;

		case 2:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaBocas.get(posicion));
			break;
		case 3:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaBufandas.get(posicion));
			break;
		case 4:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaCejas.get(posicion));
			break;
		case 5:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaGafas.get(posicion));
			break;
		case 6:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaOjos.get(posicion));
			break;
		case 7:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaPelos.get(posicion));
			break;
		case 8:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaSombreros.get(posicion));
			break;
		case 9:
			bmImagen = BitmapFactory.decodeResource(contexto.getResources(), listaHeridas.get(posicion));
			break;
		}
		
		
		// Creamos la imagen escalada para el grid
		float[] widthHeight = escalar_imagen(bmImagen.getWidth(), bmImagen.getHeight());
		bmEscalado = Bitmap.createScaledBitmap(bmImagen, (int) widthHeight[0], (int) widthHeight[1], true);

		
		imagen.setImageBitmap(bmEscalado);
		
		// Both layout sizes use the width, so each cell is a square a quarter of the display wide.
		imagen.setLayoutParams(new AbsListView.LayoutParams(pantallaAncho, pantallaAncho));
        		
		return imagen;
	}

	
	/**
	 * Returns a width and height that fit the cell with the aspect ratio kept, shrinking only, and
	 * uses the cell size from the last getView call. The larger ratio decides which axis is pinned
	 * to the cell edge: with a 270x480 cell, a 540x480 image has ratios 2 and 1, so width becomes
	 * 270 and height 480/2 = 240; a 200x300 image already fits and comes back unchanged.
	 */
	public float[] escalar_imagen(float iancho, float ialto) {

        // Dimensiones originales
        float widthImagenOriginal = iancho;
        float heightImagenOriginal = ialto;

        // Proporcion entre la imagen y la celda en cada eje
        float factorAncho = widthImagenOriginal / pantallaAncho;
        float factorAlto = heightImagenOriginal / pantallaAlto;

        // Solo reducimos la imagen si es mayor que la celda
        if (widthImagenOriginal > pantallaAncho || heightImagenOriginal > pantallaAlto) {

            float widthImagenNueva;
            float heightImagenNueva;

            // Adaptar segun el mayor para que obtenga minimo uno de los ejes.
            if (factorAncho > factorAlto)   {
                widthImagenNueva = pantallaAncho;
                heightImagenNueva = heightImagenOriginal / factorAncho;
            } else {
                heightImagenNueva = pantallaAlto;
                widthImagenNueva = widthImagenOriginal / factorAlto;
            }

            heightImagenOriginal = heightImagenNueva;
            widthImagenOriginal = widthImagenNueva;
        }

        return new float[]{widthImagenOriginal, heightImagenOriginal};

    }
	
	
	@Override
	public int getItemViewType(int posicion) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observador) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observador) {

	}

}
