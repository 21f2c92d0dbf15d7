// Stand-in for the image chooser library's ImageChooserManager (com.kbeanie.imagechooser):
// choose() starts the gallery (ACTION_GET_CONTENT, image/*) or the camera (ACTION_IMAGE_CAPTURE)
// from the fragment, with the chooser type as request code, and returns the path the image will be
// written to (cache dir/folder name/time.jpg). submit() writes there the picked content Uri, or the
// camera's "data" bitmap as JPEG, then calls the listener's onImageChosen, or onError on failure.
// No thumbnails are made: the app reads only the original's path.
package com.kbeanie.imagechooser.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
	private final Fragment fragment;
	private final int type;
	private final String folderName;
	private ImageChooserListener listener;
	private String filePath;

	public ImageChooserManager(Fragment fragment, int type, String folderName, boolean shouldCreateThumbnails) {
		this.fragment = fragment;
		this.type = type;
		this.folderName = folderName;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	public String choose() {
		File folder = new File(fragment.getActivity().getCacheDir(), folderName);
		folder.mkdirs();
		filePath = new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent intent = type == ChooserType.REQUEST_CAPTURE_PICTURE ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				: new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		fragment.startActivityForResult(intent, type);
		return filePath;
	}

	/** Takes back the path choose() returned, for a manager made again after the app was recreated. */
	public void reinitialize(String filePath) {
		this.filePath = filePath;
	}

	public void submit(int requestCode, Intent data) {
		Context context = fragment.getActivity();
		try (OutputStream out = new FileOutputStream(filePath)) {
			if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
			} else {
				try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
					in.transferTo(out);
				}
			}
		} catch (Exception e) {
			listener.onError(e.toString());
			return;
		}
		listener.onImageChosen(new ChosenImage(filePath));
	}
}
