/*
 * Int codes from 0 to 8 for a problem's lifecycle state, with no gaps between values. Each
 * constant carries its own inline note.
 */
package com.galvevia.Model;

public class ProblemStatus {
		public static final int STATUS_NEW = 0;  			//新问题，未分配到医生
		public static final int STATUS_ASSIGNED = 1;  		//未回答，已分配到医生
		public static final int STATUS_ASSESSED = 2;  		//待评价
		public static final int STATUS_ANSWERED = 3; 		//未评价（用户不能继续追问）
		public static final int STATUS_CLOSED = 4; 			//已完结，待评价（用户可继续追问）
		public static final int STATUS_VIEWED = 5;			//已完结（管理员已查看评价）
		public static final int STATUS_DEAD = 6;			//已关闭（超时导致）
		public static final int STATUS_EMPTY = 7;			//当前状态数据为空
		public static final int STATUS_ADD_ASK = 8;			//已追问
}
