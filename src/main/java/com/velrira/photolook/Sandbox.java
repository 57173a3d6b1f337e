/*
 * Draws one bitmap through a Matrix that is set to centre it the first time the view gets a size
 * and is then changed by touch. One finger moves it by each event's delta, and two fingers scale
 * it about their midpoint by the change in their spacing. The touch handler keeps the last point
 * and spacing in fields between events, so a MOVE relies on the DOWN or POINTER_DOWN that came
 * before it.
 */
package com.velrira.photolook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One overlay element over the photo: drawn centred at first, dragged with one finger and sized
 * with two. A touch that starts off the element goes on to the views beneath.
 */
public class Sandbox extends View {

	private Bitmap bmImagen;
	/**
	 * Maps bitmap coordinates to view coordinates; drawing and the ACTION_DOWN hit test both read
	 * it, so the hit area always matches what is drawn.
	 */
	private Matrix matriz = new Matrix();
	private float ultimaX, ultimaY, ultimaDistancia;

	public Sandbox(Context context, Bitmap bmImagen) {
		super(context);
		this.bmImagen = bmImagen;
	}

	/**
	 * Asks for no room of its own, so that frElements and frFoto keep the size of the photo.
	 */
	@Override
	protected void onMeasure(int anchoSpec, int altoSpec) {
		// With an EXACTLY spec, as for a MATCH_PARENT child of a sized parent, resolveSize gives
		// that size; with AT_MOST or UNSPECIFIED it gives 0.
		setMeasuredDimension(resolveSize(0, anchoSpec), resolveSize(0, altoSpec));
	}

	@Override
	protected void onSizeChanged(int ancho, int alto, int anchoAntes, int altoAntes) {
		// Centrado solo la primera vez que la vista toma tamaño
		if (anchoAntes == 0 && altoAntes == 0) {
			// A 100×60 bitmap in a 360×640 view starts with its top left corner at (130, 290).
			matriz.setTranslate((ancho - bmImagen.getWidth()) / 2f,
					(alto - bmImagen.getHeight()) / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bmImagen, matriz, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The bitmap's bounds are mapped through the matrix, so the hit area follows every
			// drag and scale so far.
			RectF zona = new RectF(0, 0, bmImagen.getWidth(), bmImagen.getHeight());
			matriz.mapRect(zona);
			if (!zona.contains(event.getX(), event.getY())) {
				// Returning false on DOWN means no later event of this gesture comes to this view.
				return false;
			}
			ultimaX = event.getX();
			ultimaY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			ultimaDistancia = distancia(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int queda = event.getActionIndex() == 0 ? 1 : 0;
			ultimaX = event.getX(queda);
			ultimaY = event.getY(queda);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float distancia = distancia(event);
				// Each step is relative to the last event, so the steps multiply to the whole
				// change. For example, a spacing of 20 that grows to 120 in one move scales the
				// element six times.
				float escala = distancia / ultimaDistancia;
				matriz.postScale(escala, escala, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				ultimaDistancia = distancia;
			} else {
				matriz.postTranslate(event.getX() - ultimaX, event.getY() - ultimaY);
				ultimaX = event.getX();
				ultimaY = event.getY();
			}
			invalidate();
			break;
		}
		// All other actions, UP and CANCEL included, are consumed too.
		return true;
	}

	private float distancia(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
