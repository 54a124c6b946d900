package com.solmezo.wctt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

/**
 * Uploads drawables as GL textures named by fixed slots, which the native renderer binds. Runs on
 * the GL thread.
 */
public class Texture2D {
	private final Context context;

	public Texture2D(Context context) {
		this.context = context;
	}

	public void createTexture(int resId, int slot) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, slot);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
}
