/*
 * Serializable holder of a detail page's string fields by key. The fixed serialVersionUID lets
 * pages saved earlier still deserialize.
 */
package org.drarivel.xnews_es.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A detail page's data, as FileUtils keeps it on the SD card.
 */
public class DetailPageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> data;

	public HashMap<String, String> getData() {
		return data;
	}

	public void setData(HashMap<String, String> data) {
		this.data = data;
	}
}
