/*
 * Shows the image files in the VelriRa folder on external storage as a grid of thumbnails, with a
 * context menu on each to view, share, attach to another app or delete the file. onCreate reads
 * the "pantalla" extra and installs ImageAdapter, whose constructor calls rellenarLista to fill
 * mList with file names relative to BASE. getView tags each thumbnail with its position, and
 * onCreateContextMenu copies that tag into mPosition. The chosen menu action then reads mPosition
 * to rebuild the file path. Going back opens Take when pantalla is 1 and Result otherwise.
 */
package com.velrira.photolook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class Gallery extends Anuncios {

	GridView grvFiles;
	private int mPosition;
	private ArrayList<String> mList;
	/**
	 * BASE ends with a slash, so every entry of mList can be appended to it directly to form an
	 * absolute path.
	 */
	public final static String BASE = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/VelriRa/";
	private File[] mListFiles;
	int pantalla;
	LinearLayout banner;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// Anuncios ------------------------------
		banner = (LinearLayout) findViewById(R.id.hueco_banner);
		banner(banner);
		// ---------------------------------------

		grvFiles = (GridView) findViewById(R.id.grvFiles);
		Bundle extras = getIntent().getExtras();
		// Result passes 2 here, which makes both back paths return to Result.
		pantalla = extras.getInt("pantalla");
		grvFiles.setAdapter(new ImageAdapter(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Choose Action");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_gallery_files, menu);
		// mPosition is shared state: it must hold the tag of the tapped thumbnail before
		// onContextItemSelected runs, because all four actions index mList with it.
		mPosition = (Integer) v.getTag();
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean ret;
		// Each of the four menu entries is handled and reported as consumed; any other item goes
		// to the superclass.
		switch (item.getItemId()) {
		case R.id.opc1:
			doView();
			ret = true;
			break;
		case R.id.opc2:
			doShare();
			ret = true;
			break;
		case R.id.opc3:
			doAssignToContact();
			ret = true;
			break;
		case R.id.opc4:
			doRemove();
			ret = true;
			break;
		default:
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	private void doAssignToContact() {
		Uri uri = Uri.fromFile(new File(BASE + mList.get(mPosition)));
		// ACTION_ATTACH_DATA is sent through a chooser titled "Set As", so the user picks which
		// app receives the image.
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, "image/jpg");
		intent.putExtra("mimeType", "image/jpg");
		startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
	}

	private void doRemove() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove...");
		builder.setMessage("Do you want remove this file?");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(BASE + mList.get(mPosition));
						f.delete();
						// After the delete, the list is rebuilt and the grid redrawn, so getCount
						// reflects the new file count and the removed thumbnail disappears.
						rellenarLista();
						grvFiles.invalidateViews();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void doShare() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(BASE + mList.get(mPosition))));
		sendIntent.setType("image/*");
		startActivity(Intent.createChooser(sendIntent, "Send..."));
	}

	private void doView() {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(BASE + mList.get(mPosition));
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		startActivity(intent);
	}

	private void rellenarLista() {
		// RellenoArrayList

		mList = new ArrayList<String>();
		// A new list is built on every call, so a repeat call after a delete does not keep stale
		// names.
		File dir = new File(BASE);
		mListFiles = dir.listFiles();
		// listFiles() devuelve null si el directorio no existe
		if (mListFiles != null) {
			for (File img : mListFiles) {
				// Subfolders are skipped, so only plain files appear in the grid.
				if (!img.isDirectory()) {
					final File fileOriginal = new File(BASE);

					// relativize strips the BASE prefix from the file URI, e.g. BASE + "a.jpg"
					// gives "a.jpg".
					final String sRutaBase = fileOriginal.toURI().relativize(
							img.toURI()).getPath();

					mList.add(sRutaBase);
				}
			}
		}

		// With no files, one placeholder entry keeps the grid at one cell; decoding it as a path
		// fails and decodeFile returns null, so that cell shows no image.
		if (mList.size() == 0) {
			mList.add("Files not found");
		}
	}

	public class ImageAdapter extends BaseAdapter implements OnClickListener {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			rellenarLista();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			// The item is the position itself; getView reads mList directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				// New cells are square, a quarter of the screen width on each side.
				imageView
						.setLayoutParams(new GridView.LayoutParams(
								getResources().getDisplayMetrics().widthPixels / 4,
								getResources().getDisplayMetrics().widthPixels / 4));
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			// A sample size of 8 decodes 1/8 of the width and height, 1/64 of the pixels, e.g. a
			// 4000x3000 photo becomes 500x375.
			int inSampleSize = 8;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;

			Bitmap imagen = BitmapFactory.decodeFile(BASE
					+ mList.get(position), options);
			imageView.setImageBitmap(imagen);
			// This tag is what onCreateContextMenu reads into mPosition.
			imageView.setTag(position);
			imageView.setOnClickListener(this);
			registerForContextMenu(imageView);
			return imageView;
		}

		public void onClick(View v) {
			// A single tap opens the same context menu as a long press.
			openContextMenu(v);
		}

	}

	/**
	 * Opens the chosen screen with no transition animation and finishes this one, so it is not
	 * left on the back stack.
	 */
	public void onBackPressed() {
		Intent intent;
		if (pantalla == 1) {
			intent = new Intent(this, Take.class);
		} else {
			intent = new Intent(this, Result.class);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Same navigation as onBackPressed.
	 */
	public void doBack(View v) {
		Intent intent;
		if (pantalla == 1) {
			intent = new Intent(this, Take.class);
		} else {
			intent = new Intent(this, Result.class);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
}
