package com.galvevia.Model;

/**
 * Post category codes used by CirclePost.type.
 */
public class CirclePostType {
	/**
	 * 帖子类型
	 */
	//1:banner 2:推荐 3:精华 4:一般
	public static final int BANNER = 1;
	public static final int SUGGEST = 2;
	public static final int DIGEST = 3;
	public static final int NORMAL = 4;
}
