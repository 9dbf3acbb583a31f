/*
 * Turns one server JSON record into a batch holding its creation date, id and exactly one
 * ProblemPost. parseFromJSON is the only code that assigns createdTime, postBatchId and postList.
 * It maps the short s_type and c_type strings to int codes and copies the optional text, file and
 * image size values.
 */
package com.galvevia.Model;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemPostBatch {

	/* callback properties */
	private Date createdTime;
	private LinkedList<ProblemPost> postList;
	private String postBatchId;
	
	/* local properties */
	private boolean reqAssess = false;
	
	
	public boolean hasReqAssess(){
		return this.reqAssess;
	}
	public Date getDate(){
		return createdTime;
	}	
	
	public String getPostBatchId(){
		return postBatchId;
	}
	
	public LinkedList<ProblemPost> getPostList(){
		
		return postList;
	}
	
	public static ProblemPostBatch parseFromJSON(JSONObject jsPostBatch)
	{
		ProblemPostBatch postBatch = new ProblemPostBatch();
		
		try {
			//convert the timestamp to java date
			postBatch.createdTime = new Date(jsPostBatch.getLong("created_time"));
			//post batch id
			postBatch.postBatchId = String.valueOf(jsPostBatch.getLong("content_id"));
			//initial the post list
			postBatch.postList = new LinkedList<ProblemPost>();
			ProblemPost remotePost = new ProblemPost();
			
			//user type
			String sUerType = jsPostBatch.getString("s_type");
			int userType;
			// Any s_type other than "p" or "d" falls to ASSESS, so unknown codes are not rejected.
			if(sUerType.equals("p"))
				userType = UserType.USER;
			else if(sUerType.equals("d"))
				userType = UserType.DOCTOR;
			else
				userType = UserType.ASSESS;
			
			remotePost.setUserType(userType);
			
			//content type
			String sContentType = jsPostBatch.getString("c_type");
			int contentType;
			if(sContentType.equals("text"))
				contentType = ContentType.TEXT;
			else if(sContentType.equals("image"))
				contentType = ContentType.IMAGE;
			else if(sContentType.equals("audio"))
				contentType = ContentType.AUDIO;
			else
				contentType = 309;
				
			remotePost.setContentType(contentType);
			
			// Missing optional keys leave the matching fields unset instead of throwing.
			if(jsPostBatch.has("text"))
				remotePost.setContent(jsPostBatch.getString("text"));

			if(jsPostBatch.has("file"))
				remotePost.setMediaURI(jsPostBatch.getString("file"));
			
			//image post Width
			if(jsPostBatch.has("imageWidth"))
				remotePost.setImageWidth(jsPostBatch.getString("imageWidth"));
			//image post height
			if(jsPostBatch.has("imageHeight"))
				remotePost.setImageHeight(jsPostBatch.getString("imageHeight"));
			
			postBatch.postList.add(remotePost);
			
			return postBatch;
			
		} catch (JSONException e) {
			// A missing required key such as created_time, content_id, s_type or c_type lands
			// here, and the method then returns null, so callers must check for it.
			e.printStackTrace();
		}
		
		return null;
	}
}
