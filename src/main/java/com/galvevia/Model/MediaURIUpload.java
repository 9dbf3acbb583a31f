/*
 * Serializable pair of a local and a remote media URI with an upload flag that starts false. Each
 * setter and getter reads or writes one field directly.
 */
package com.galvevia.Model;

import android.os.Parcel;

import java.io.Serializable;

public class MediaURIUpload implements Serializable {

	/**
	 * Version stamp for Java serialization; changing it breaks reading previously stored
	 * instances.
	 */
	private static final long serialVersionUID = 4559242702406853722L;

	private String localMediaUri;
	private String remoteMeidaUri;
	
	private boolean isUploaded = false;
	
	
	public MediaURIUpload(){
		
	}
	
	public MediaURIUpload(Parcel p){
	}
	  
	public void setLocalMediaUri(String localUri){
		localMediaUri = localUri;
	}
	
	public String getLocalMeidaUri(){
		return localMediaUri;
	}
	
	public void setRemoteMediaUri(String remoteUri){
		remoteMeidaUri = remoteUri;
	}
	
	public String getRemoteMediaUri(){
		return remoteMeidaUri;
	}	
	
	public void setIsUploaded(boolean isUploaded){
		this.isUploaded = isUploaded;
	}
	
	public boolean getIsUploaded(){
		return isUploaded;
	}
}
