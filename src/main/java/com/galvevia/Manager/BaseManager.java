/*
 * Keeps the caller's context and lazily creates one WebOperationScheduler that all manager
 * subclasses share through a static field.
 */
package com.galvevia.Manager;

import android.content.Context;

import com.galvevia.Network.WebOperationScheduler;

public class BaseManager {

	protected Context context;
	protected static WebOperationScheduler scheduler;
	
	public BaseManager (Context context){
		this.context = context;
	}
	
	protected WebOperationScheduler getScheduler() {
		// Because the field is static, the scheduler is built with the context of whichever
		// manager calls this first, and later managers reuse it.
		if(scheduler == null){
			scheduler = new WebOperationScheduler(context);
		}
		return scheduler;
	}
}
