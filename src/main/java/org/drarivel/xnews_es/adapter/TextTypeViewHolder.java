/*
 * Caches the title and digest TextViews of a text-only rank row.
 */
package org.drarivel.xnews_es.adapter;

import android.widget.TextView;

public class TextTypeViewHolder extends ViewHolder {
	public TextView title;
	public TextView digest;
}
