/*
 * Callback that hands a chosen Bitmap to a listener, with an int type code.
 */
package com.velsatia.musicloveteacher.inter;

import android.graphics.Bitmap;

public interface ImgSelectedListener {
	public void onImgSelected(Bitmap bmImg, int type);
}
