/*
 * Runs queued WebOperations one at a time on a single background worker thread fed by a blocking
 * queue. Each result or failure is posted to a Handler on the main looper, where completed() or
 * handleError() then runs. The executing operation is tracked under the scheduler's lock, so
 * cancelCurrentOperation() can mark it canceled; a canceled operation gets no success message. The
 * context is held weakly, and once it has been collected the worker clears the queue and stops.
 * close() and destroy() set the closed flag and interrupt the worker to end its loop.
 */
package com.galvevia.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvevia.Network.WebOperation.WebOperationCanceledException;
import com.galvevia.Network.WebOperation.WebOperationHttpException;
import com.galvevia.Network.WebOperation.WebOperationReloginException;
import com.galvevia.Network.WebOperation.WebOperationRequestResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

/*
 * This class is use to Schedule an operation to submit to server. All
 * operation is excuted by serial
 */

public class WebOperationScheduler implements Runnable {

	/**
	 * The time argument is accepted but not stored.
	 */
	private static class ExcutedSuccessMessage {
		public WebOperation operation;
		public Object result;

		public ExcutedSuccessMessage(WebOperation operation, Object result,
				long time) {
			this.operation = operation;
			this.result = result;
		}
	}

	private static class ExcutedFailedMessage {
		public WebOperation operation;
		public Exception exception;

		public ExcutedFailedMessage(WebOperation operation, Exception ex) {
			this.operation = operation;
			this.exception = ex;
		}
	}

	private static final int EXCUTED_SUCCESS = 1;
	private static final int EXCUTED_FAILED = 2;
	/**
	 * Timeout in ms for the one-argument constructor; each execute() then replaces it with the
	 * operation's getTimeout().
	 */
	private static final int DEFAULT_TIME_OUT = 15000;

	private HttpClient client;
	private WebOperation executingOperation;
	private Thread workerThread;
	/**
	 * Volatile because caller threads write it while the worker reads it after an interrupt.
	 */
	private volatile boolean closed;

	/**
	 * Unbounded, so sendOperation never blocks; operations run in FIFO order.
	 */
	private BlockingQueue<WebOperation> operations = new LinkedBlockingQueue<WebOperation>();
	private Handler eventHandler;
	/**
	 * Weak so the scheduler does not keep the context alive; run() and handleEvent() check for
	 * null.
	 */
	private WeakReference<Context> context;
	
	public WebOperationScheduler(Context ctx) {
		this(ctx, DEFAULT_TIME_OUT);
	}

	public WebOperationScheduler(Context context, int timeOut) {
		this.context = new WeakReference<Context>(context);
		client = NetworkUtility.createHttpClient(true, false);
		NetworkUtility.setTimeout(client, timeOut);
		
		// Bound to the main looper, so handleEvent and every operation callback run on the UI
		// thread.
		eventHandler = new Handler(context.getMainLooper()) {

			public void handleMessage(Message msg) {
				handleEvent(msg);
				super.handleMessage(msg);
			}
		};

		workerThread = new Thread(this);
		// The worker starts at once and blocks in take() until an operation is queued.
		workerThread.start();
	}

	public void destroy() {
		closed = true;
		interruptWorker();
	}

	private void interruptWorker() {
		Thread t = workerThread;
		if (t != null)
			t.interrupt();
	}

	@Override
	public void run() {
		WebOperation operation = null;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
				// Blocks until an operation arrives, or throws InterruptedException when the
				// thread is interrupted.
				operation = operations.take();
				Context local = getContext();
				// The context is set before execute because building the URL and the post data
				// uses it.
				operation.setContext(local);
				setExecutingOperation(operation);
				if(local != null){
					WebOperationRequestResult data = operation.execute(client);
					// A canceled operation posts no success message.
					if (!operation.wasCanceled())
						notifySuccess(data, 0);
				}else{
					// Context is gone: drop pending operations and stop the worker
					clear();
					break;
				}
			} catch (InterruptedException ex) {
				// Only close or destroy stop the worker; an interrupt from cancelCurrentOperation
				// leaves the loop running.
				if (closed)
					break;
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any other exception, including HTTP errors, is posted as a failure for the
				// executing operation.
				notifyFailed(ex);
			} finally {
				// Clears the executing operation once it finishes.
				setExecutingOperation(null);
			}
		}
		// After the loop exits, later calls skip the interrupt.
		workerThread = null;
	}

	/**
	 * One-off synchronous run on the caller's thread with a fresh client; no queue, handler or
	 * callback posting is involved.
	 */
	public static WebOperationRequestResult executeOperation(Context context,
			WebOperation operation) throws ClientProtocolException,
			IOException, WebOperationHttpException,
			WebOperationReloginException, WebOperationCanceledException {
		HttpClient client = NetworkUtility.createHttpClient(true, false);
		NetworkUtility.setTimeout(client, DEFAULT_TIME_OUT);
		return executeOperation(context, operation, client);
	}

	public static WebOperationRequestResult executeOperation(Context context,
			WebOperation operation, HttpClient client)
			throws ClientProtocolException, IOException,
			WebOperationHttpException, WebOperationReloginException,
			WebOperationCanceledException {

		return operation.execute(client);
	}

	/**
	 * Returns immediately; the operation runs after every operation queued before it.
	 */
	public void sendOperation(WebOperation operation) {
		operations.add(operation);
	}

	public void cancelCurrentOperation() {
		synchronized (this) {
			if (executingOperation != null)
				executingOperation.markAsCanceled();
		}
		// Interrupts the worker as well; the loop keeps running unless the scheduler is closed.
		interruptWorker();
	}

	/**
	 * A still-queued operation is removed and never runs; if it is the one executing, it is
	 * canceled and the worker is interrupted.
	 */
	public void cancelOperation(WebOperation operation) {
		if (operations.remove(operation)) {
			operation.wasCanceled();
		}
		if (executingOperation == operation) {
			cancelCurrentOperation();
		}
	}

	public boolean hasOperationExecuting() {
		return executingOperation != null;
	}

	public WebOperation getExecutingOperation() {
		return this.executingOperation;
	}

	/**
	 * Unlike destroy, this also discards every operation still waiting in the queue.
	 */
	public void close() {
		operations.clear();
		closed = true;
		interruptWorker();
	}

	/**
	 * Shares the scheduler's lock with cancelCurrentOperation, so marking a cancel never races
	 * with the worker swapping operations.
	 */
	private void setExecutingOperation(WebOperation operation) {
		synchronized (this) {
			executingOperation = operation;
		}
	}

	private synchronized Context getContext() {
		return this.context.get();
	}
	
	private void clear(){
		operations.clear();
		setExecutingOperation(null);
	}
	
	/**
	 * Called before run()'s finally block clears executingOperation, so the message still carries
	 * the operation that just ran.
	 */
	private void notifySuccess(Object result, long time) {
		// Sends the currently executing operation as the message target.
		if (hasOperationExecuting()) {
			Message msg = new Message();
			msg.what = EXCUTED_SUCCESS;
			msg.obj = new ExcutedSuccessMessage(getExecutingOperation(),
					result, time);
			eventHandler.sendMessage(msg);
		}
	}

	private void notifyFailed(Exception ex) {
		if (hasOperationExecuting()) {
			Message msg = new Message();
			msg.what = EXCUTED_FAILED;
			msg.obj = new ExcutedFailedMessage(getExecutingOperation(), ex);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * If the context has been collected by the time this runs, the message is dropped and neither
	 * completed nor handleError is called.
	 */
	private void handleEvent(Message msg) {
		ExcutedSuccessMessage successMessage;
		ExcutedFailedMessage failedMessage;
		Context c = this.getContext();
		if (c != null) {
			switch (msg.what) {
			case EXCUTED_SUCCESS:
				successMessage = (ExcutedSuccessMessage) msg.obj;
				successMessage.operation
						.completed((WebOperationRequestResult) successMessage.result);
				break;
			case EXCUTED_FAILED:
				failedMessage = (ExcutedFailedMessage) msg.obj;
				failedMessage.operation.handleError(c, failedMessage.exception);
				break;
			}
		}
	}
}
