/*
 * Extends ProblemPost with a local id, a remote media URI and a synchronized flag for posts the
 * user composes on the device. Each of the three static factories builds a USER post with media
 * marked not remote and the flag false. They differ only in content type and in whether a media
 * URI is set. removable reports true until setSynchronized(true) is called.
 */
package com.galvevia.Model;

public class LocalProblemPost extends ProblemPost {
	
	
	
	/* callback properties */
	//local post id
	private int postId;
	//remote media URI
	private String remoteURI;
	//local state
	private boolean isSynchronized;
	
	
	public boolean isSynchronized() {
		return isSynchronized;
	}

	public void setSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}
	
	public String getRemoteURI() {
		return remoteURI;
	}

	public void setRemoteURI(String remoteURI) {
		this.remoteURI = remoteURI;
	}
	
	//text post created locally, not yet synchronized
	public static LocalProblemPost LocaltProblemTextPost(String content,int id){
		
		LocalProblemPost post = new LocalProblemPost();
		
		// No media URI is set for a text post; only the image and audio factories call
		// setMediaURI.
		post.setContentType(ContentType.TEXT);
		post.setContent(content);
		post.setUserType(UserType.USER);
		// The caller supplies the id, and nothing here checks it for uniqueness.
		post.setPostId(id);
		post.setSynchronized(false);
		post.setIsMediaRemote(false);

		return post;
	}
	
	//image post created locally, not yet synchronized
	public static LocalProblemPost LocalProblemImagePost(String content,String imageURI,int id){
		
		LocalProblemPost post = new LocalProblemPost();
		
		post.setContentType(ContentType.IMAGE);
		post.setContent(content);
		post.setMediaURI(imageURI);
		post.setUserType(UserType.USER);
		post.setPostId(id);
		post.setSynchronized(false);
		post.setIsMediaRemote(false);

		return post;
	
	}
	
	//audio post created locally, not yet synchronized
	public static LocalProblemPost LocalProblemAudioPost(String content,String audioURI,int id){
		
		LocalProblemPost post = new LocalProblemPost();
		
		post.setContentType(ContentType.AUDIO);
		post.setContent(content);
		post.setMediaURI(audioURI);
		post.setUserType(UserType.USER);
		post.setPostId(id);
		post.setSynchronized(false);
		post.setIsMediaRemote(false);

		return post;
		
	}

	@Override
	public boolean removable() {
		// Once a post is marked synchronized it is no longer removable, while a freshly built
		// factory post returns true here.
		return !isSynchronized;
	}
}
