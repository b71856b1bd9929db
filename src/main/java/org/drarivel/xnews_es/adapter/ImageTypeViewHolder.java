/*
 * Holds the title, digest and image views of an image or video news row.
 */
package org.drarivel.xnews_es.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageTypeViewHolder extends ViewHolder {
	public TextView title;
	public TextView digest;
	public ImageView img;
}
