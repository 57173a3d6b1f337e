/*
 * Robolectric tests drive the four screens through their views and check the outcome by pixel
 * colour. Each test writes solid-colour JPEGs into the emulated external storage and starts a
 * screen. It then clicks views found by their text or dispatches built touch events, and reads the
 * intents the shadow activity recorded and the files left on disk. JPEG shifts colours slightly,
 * so color compares each channel with a tolerance, and siguiente also asserts that the screen
 * being left is finishing.
 */
package com.velrira.photolook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoLookTest {

	/**
	 * These are the colours of the photo and of the first hair and hat items; the composition
	 * tests expect them at known points.
	 */
	static final int FOTO = Color.YELLOW, PELO = 0xFF795548, SOMBRERO = 0xFF3F51B5;

	/**
	 * The device's media store, which scans the file the camera is to write: here it gives the
	 * file's own uri back.
	 */
	public static class MediaDelDispositivo extends ContentProvider {
		/**
		 * Answers every call, whatever its method name, with the given argument turned into a file
		 * uri under EXTRA_STREAM.
		 */
		public Bundle call(String metodo, String ruta, Bundle extras) {
			Bundle uri = new Bundle();
			uri.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
			return uri;
		}
		public boolean onCreate() { return true; }
		/**
		 * The other operations do nothing: no rows, no type and no changes.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// Take

	@Test
	public void camaraLlevaLaFotoAElements() throws Exception {
		// Registered under MediaStore.AUTHORITY, so resolver calls to the media store during this
		// test reach MediaDelDispositivo.
		Robolectric.setupContentProvider(MediaDelDispositivo.class, MediaStore.AUTHORITY);
		Take take = Robolectric.setupActivity(Take.class);
		pulsar(take, "Take a photo");
		Intent camara = shadowOf(take).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera must be told to write to the same temp file that the later screens read.
		assertEquals(temporal().getAbsolutePath(), salida.getPath());

		// A cancelled result must start nothing and must leave Take open.
		shadowOf(take).receiveResult(camara, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(take).getNextStartedActivity());
		assertFalse(take.isFinishing());

		// Plays the camera app's part by writing a FOTO-coloured JPEG to the requested path before
		// the OK result arrives.
		guardar(new File(salida.getPath()), FOTO);
		shadowOf(take).receiveResult(camara, Activity.RESULT_OK, null);
		Intent elements = siguiente(take, Elements.class);
		// Elements, built with the very intent Take sent, must show that file's colour.
		ImageView foto = (ImageView) Robolectric.buildActivity(Elements.class, elements).setup()
				.get().findViewById(R.id.foto);
		color(FOTO, ((BitmapDrawable) foto.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void galeriaDesdeTake() {
		Take take = Robolectric.setupActivity(Take.class);
		pulsar(take, "Gallery");
		// A pantalla of 1 marks Take as the gallery's origin; atrasVuelveAlOrigen checks where
		// back then leads.
		assertEquals(1, siguiente(take, Gallery.class).getIntExtra("pantalla", 0));
	}

	// Elements

	@Test
	public void categoriasLlenanLaCuadricula() throws Exception {
		Elements elements = elements();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Each pair is a category button's id name and the prefix of its drawables.
		String[][] categorias = { { "bPelo", "pel_" }, { "bSombrero", "som_" }, { "bGafas", "gaf_" },
				{ "bBarbas", "bar_" }, { "bBufanda", "buf_" }, { "bOjos", "oj_" }, { "bCejas", "cej_" },
				{ "bBocas", "boc_" }, { "bHeridas", "her_" } };
		for (String[] c : categorias) {
			elements.findViewById(id("id/" + c[0])).performClick();
			assertEquals(View.VISIBLE, elements.linearElements.getVisibility());
			// Every category grid holds two items. Cell 1 must match the drawable named with the
			// prefix plus 2 (pel_2 for bPelo), sampled at (32, 32) in the resource and at (20, 20)
			// in the cell.
			assertEquals(2, elements.grid.getAdapter().getCount());
			ImageView celda = (ImageView) elements.grid.getAdapter().getView(1, null, elements.grid);
			Bitmap esperado = BitmapFactory.decodeResource(elements.getResources(), id("drawable/" + c[1] + "2"));
			assertEquals(c[0], esperado.getPixel(32, 32),
					((BitmapDrawable) celda.getDrawable()).getBitmap().getPixel(20, 20));
			// frcerrar must hide the panel before the next category opens it again.
			elements.frcerrar.performClick();
			assertEquals(View.GONE, elements.linearElements.getVisibility());
		}
		assertEquals(View.VISIBLE, elements.linearText.getVisibility());
		elements.exCerrar.performClick();
		assertEquals(View.GONE, elements.linearText.getVisibility());
	}

	@Test
	public void deshacerQuitaElUltimo() throws Exception {
		Elements elements = elements();
		elements.dropElements(null);
		elegir(elements, elements.bPelo, 0);
		// The placed elements are frElements' children in the order they were added, so index 0 is
		// the hair.
		View primero = elements.frElements.getChildAt(0);
		elegir(elements, elements.bSombrero, 0);
		// Picking an item closes the category panel.
		assertEquals(View.GONE, elements.linearElements.getVisibility());
		assertEquals(2, elements.frElements.getChildCount());
		pulsar(elements, "Undo");
		assertEquals(1, elements.frElements.getChildCount());
		// Undo must remove only the last element and keep the very same hair view.
		assertSame(primero, elements.frElements.getChildAt(0));
	}

	@Test
	public void guardarMontadoComponeYAbreResult() throws Exception {
		// With storage mounted, Save writes a dated copy in VelriRa as well as the temp file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Elements elements = elements();
		elegir(elements, elements.bPelo, 0);
		elegir(elements, elements.bSombrero, 0);
		// the hat is on top, so it moves first; then the hair beneath it can be taken
		arrastrar(elements, 180, 180, 80, 80);
		// Both elements start centred where the drags grab them. After the two drags the photo
		// shows bare at (180, 180).
		arrastrar(elements, 180, 180, 280, 280);
		pulsar(elements, "Save");

		// Dated copies sit in VelriRa, the parent of temp, named img, eight digits, T, six digits
		// and .jpg; exactly one must appear.
		File[] guardadas = temporal().getParentFile().getParentFile()
				.listFiles((d, nombre) -> nombre.matches("img\\d{8}T\\d{6}\\.jpg"));
		assertEquals(1, guardadas.length);
		// The toast has two spaces before the path, and the assertion needs both.
		assertEquals("Image saved in  " + guardadas[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// The dated copy and the temp file must hold the same composition: hat at (80, 80), hair
		// at (280, 280) and the photo between them.
		for (File f : new File[] { guardadas[0], temporal() }) {
			Bitmap composicion = BitmapFactory.decodeFile(f.getAbsolutePath());
			color(SOMBRERO, composicion.getPixel(80, 80));
			color(PELO, composicion.getPixel(280, 280));
			color(FOTO, composicion.getPixel(180, 180));
		}
		siguiente(elements, Result.class);
		assertTrue(elements.isFinishing());
	}

	@Test
	public void guardarSinMontarSoloTemporalYPellizco() throws Exception {
		// Storage is not set to mounted here, so Save must warn and write only the temp file.
		Elements elements = elements();
		elegir(elements, elements.bPelo, 0);
		tocar(elements, MotionEvent.ACTION_DOWN, 170, 180);
		// POINTER_DOWN carries pointer index 1 in its action bits. The second finger lands at
		// (190, 180), 20 from the first.
		tocar(elements, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 180, 190, 180);
		// The fingers move to 120 and 240, which is 120 apart. The hair therefore scales six times
		// about their midpoint (180, 180).
		tocar(elements, MotionEvent.ACTION_MOVE, 120, 180, 240, 180);
		pulsar(elements, "Save");

		assertEquals("Image only can saved in External SD", ShadowToast.getTextOfLatestToast());
		// The only entry in VelriRa is the temp folder, so no dated copy was written.
		assertEquals(1, temporal().getParentFile().getParentFile().list().length);
		// Hair reaches (180, 30) of the saved image only because of the pinch.
		color(PELO, BitmapFactory.decodeFile(temporal().getAbsolutePath()).getPixel(180, 30));
		siguiente(elements, Result.class);
	}

	// Result

	@Test
	public void resultMuestraYComparteLaUltima() throws Exception {
		// Result shows the temp image, and its banner slot holds an ad view that is on screen.
		guardar(temporal(), FOTO);
		Result result = Robolectric.setupActivity(Result.class);
		color(FOTO, ((BitmapDrawable) result.imageResult.getDrawable()).getBitmap().getPixel(5, 5));
		View banner = ((LinearLayout) result.findViewById(R.id.hueco_banner)).getChildAt(0);
		assertTrue(banner.isShown());
		// only temp: nothing saved yet to share
		pulsar(result, "Share");
		assertNull(shadowOf(result).getNextStartedActivity());

		File carpeta = temporal().getParentFile().getParentFile();
		// Of two dated files, Share must send the one with the later stamp.
		guardar(new File(carpeta, "img20260101T100000.jpg"), PELO);
		guardar(new File(carpeta, "img20260102T100000.jpg"), PELO);
		pulsar(result, "Share");
		// Share starts a chooser that wraps the ACTION_SEND. A null destino skips the class and
		// finishing checks, since a chooser names no class.
		Intent enviar = siguiente(result, null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals(new File(carpeta, "img20260102T100000.jpg").getAbsolutePath(),
				((Uri) enviar.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		pulsar(result, "Gallery");
		// Opened from Result, the gallery gets a pantalla of 2, which makes its Back lead to
		// Result.
		assertEquals(2, siguiente(result, Gallery.class).getIntExtra("pantalla", 0));
		pulsar(result, "Home");
		siguiente(result, Take.class);
	}

	// Gallery

	@Test
	public void galeriaSinFicheros() {
		Gallery galeria = galeria(1);
		// With no images, only the temp folder, the adapter still reports one item.
		assertEquals(1, galeria.grvFiles.getAdapter().getCount());
	}

	@Test
	public void menuActuaSobreLaCeldaElegida() {
		// Writes three images, img0 to img2, in red, green and blue.
		Gallery galeria = galeria(2, Color.RED, Color.GREEN, Color.BLUE);
		assertEquals(3, galeria.grvFiles.getAdapter().getCount());
		// The test takes listFiles order to be the grid's order, so the file at index 1 is the
		// second cell's.
		File segunda = new File(Gallery.BASE).listFiles(File::isFile)[1];
		// Menu item opcN matches acciones[N]: 1 views the file by data uri, 2 sends it in a
		// chooser with the uri in EXTRA_STREAM, and 3 attaches it by data uri.
		String[] acciones = { null, Intent.ACTION_VIEW, Intent.ACTION_SEND, Intent.ACTION_ATTACH_DATA };
		for (int opcion = 1; opcion <= 3; opcion++) {
			// Clicking the cell chooses which file the next menu action works on.
			galeria.grvFiles.getChildAt(1).performClick();
			galeria.onContextItemSelected(new RoboMenuItem(id("id/opc" + opcion)));
			Intent intent = siguiente(galeria, null);
			if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
				intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			assertEquals(acciones[opcion], intent.getAction());
			assertEquals(Uri.fromFile(segunda), opcion == 2 ? intent.getParcelableExtra(Intent.EXTRA_STREAM)
					: intent.getData());
		}

		galeria.grvFiles.getChildAt(1).performLongClick();
		galeria.onContextItemSelected(new RoboMenuItem(R.id.opc4));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the dialog posted before the files are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, new File(Gallery.BASE).listFiles(File::isFile).length);
		galeria.onContextItemSelected(new RoboMenuItem(R.id.opc4));
		// Confirming deletes the second image and shrinks the grid to two cells.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(segunda.exists());
		assertEquals(2, galeria.grvFiles.getAdapter().getCount());
		File[] quedan = new File(Gallery.BASE).listFiles(File::isFile);
		for (int i = 0; i < quedan.length; i++) {
			// The remaining cells must show the remaining files, in the same order.
			color(BitmapFactory.decodeFile(quedan[i].getPath()).getPixel(2, 2), pixel(galeria.grvFiles.getChildAt(i)));
		}
	}

	// Back

	@Test
	public void atrasVuelveAlOrigen() throws Exception {
		// Back leads to where a screen came from. Elements and Result go to Take. The gallery
		// opened with 1 goes to Take, and the gallery opened with 2 goes to Result through its
		// Back button.
		Elements elements = elements();
		elements.onBackPressed();
		siguiente(elements, Take.class);
		guardar(temporal(), FOTO);
		Result result = Robolectric.setupActivity(Result.class);
		result.onBackPressed();
		siguiente(result, Take.class);
		Gallery galeria = galeria(1);
		galeria.onBackPressed();
		siguiente(galeria, Take.class);
		galeria = galeria(2);
		pulsar(galeria, "Back");
		siguiente(galeria, Result.class);
	}

	// helpers

	static File temporal() {
		// The shared temp photo, under the emulated external storage.
		return new File(Environment.getExternalStorageDirectory(), "VelriRa/temp/imgTemp.jpg");
	}

	/**
	 * Writes a 64×64 JPEG at quality 100 and creates missing folders first. Even at 100, the
	 * stored colour can shift a little.
	 */
	static void guardar(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	static Elements elements() throws Exception {
		// Elements reads the temp photo when it starts, so the photo is written first.
		guardar(temporal(), FOTO);
		return Robolectric.setupActivity(Elements.class);
	}

	static Gallery galeria(int pantalla, int... colores) {
		try {
			// Empties BASE of files and recreates the temp folder, then writes one image per
			// colour. Checked exceptions are wrapped so that callers need no throws clause.
			File base = new File(Gallery.BASE);
			base.mkdirs();
			for (File f : base.listFiles()) {
				f.delete();
			}
			new File(base, "temp").mkdir();
			for (int i = 0; i < colores.length; i++) {
				guardar(new File(base, "img" + i + ".jpg"), colores[i]);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Intent intent = new Intent().putExtra("pantalla", pantalla);
		return Robolectric.buildActivity(Gallery.class, intent).setup().get();
	}

	static void elegir(Elements elements, View categoria, int posicion) {
		categoria.performClick();
		// Clicks an item with no view. Idling then runs the work the click posted, so the element
		// is placed before this returns.
		elements.grid.performItemClick(null, posicion, posicion);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void arrastrar(Elements elements, float x0, float y0, float x1, float y1) {
		tocar(elements, MotionEvent.ACTION_DOWN, x0, y0);
		tocar(elements, MotionEvent.ACTION_MOVE, x1, y1);
		tocar(elements, MotionEvent.ACTION_UP, x1, y1);
	}

	static void tocar(Elements elements, int accion, float... xy) {
		// xy holds an x, y pair per finger, so n is half its length, and pointer ids equal their
		// indices.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] dedos = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] puntos = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			dedos[i] = new MotionEvent.PointerProperties();
			dedos[i].id = i;
			puntos[i] = new MotionEvent.PointerCoords();
			puntos[i].x = xy[2 * i];
			puntos[i].y = xy[2 * i + 1];
		}
		elements.frElements.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, accion, n, dedos, puntos, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void pulsar(Activity activity, String texto) {
		ArrayList<View> vistas = new ArrayList<View>();
		// Clicks the first view whose text contains texto, ignoring case; it throws if no view
		// matches.
		activity.getWindow().getDecorView().findViewsWithText(vistas, texto, View.FIND_VIEWS_WITH_TEXT);
		vistas.get(0).performClick();
	}

	static Intent siguiente(Activity activity, Class<?> destino) {
		// Pops the next started intent. Given a destino, it also checks the target class and that
		// the activity is finishing.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (destino != null) {
			assertEquals(destino.getName(), intent.getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
		return intent;
	}

	static int id(String nombre) {
		// Resolves a "type/name" string in the app's package, giving 0 when no such resource
		// exists.
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(nombre, null, "com.velrira.photolook");
	}

	static int pixel(View celda) {
		return ((BitmapDrawable) ((ImageView) celda).getDrawable()).getBitmap().getPixel(2, 2);
	}

	static void color(int esperado, int real) {
		// Passes when red, green and blue each differ by less than 24, and alpha is ignored. For
		// example, 0xFFFFFF00 against 0xFFF0FF10 differs by 15, 0 and 16, so it passes.
		assertTrue(Integer.toHexString(esperado) + " != " + Integer.toHexString(real),
				Math.abs(Color.red(esperado) - Color.red(real)) < 24
						&& Math.abs(Color.green(esperado) - Color.green(real)) < 24
						&& Math.abs(Color.blue(esperado) - Color.blue(real)) < 24);
	}
}
