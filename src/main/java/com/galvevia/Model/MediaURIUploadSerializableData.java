/*
 * Serializable wrapper carrying an ArrayList of MediaURIUpload entries; the list stays null unless
 * a caller assigns it.
 */
package com.galvevia.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaURIUploadSerializableData implements Serializable{
	
	public MediaURIUploadSerializableData(){
		
	}
	
	private static final long serialVersionUID = 4559242702406853721L;
	
	public ArrayList<MediaURIUpload> mediaList;
}
