/*
 * Gives subclasses one lazily created WebOperationScheduler bound to this activity, and destroys
 * it on activity destruction if it was ever created.
 */
package com.galvevia.Activities.Base;

import com.galvevia.Network.WebOperationScheduler;

/**
 * 网络操作活动基类
 */
public class MXingNetworkActivity extends MXingActivity {
	protected WebOperationScheduler scheduler;

	/**
	 * 获取网络操作调度
	 */
	public WebOperationScheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new WebOperationScheduler(this);
		}
		return scheduler;
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
		if (scheduler != null) {
			scheduler.destroy();
		}
	}	
}
