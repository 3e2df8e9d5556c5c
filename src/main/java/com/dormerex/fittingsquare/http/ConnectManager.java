/*
 * Limits how many requests run at once. Pushed runnables wait in FIFO order and each starts on its
 * own new thread while the active count is below StaticUtils.MAX_REQUEST_CONNECT_NUMBER. A
 * runnable must call didComplete when finished, which frees its slot and starts the next waiting
 * one.
 */
package com.dormerex.fittingsquare.http;

import android.util.Log;

import com.dormerex.fittingsquare.utils.StaticUtils;

import java.util.ArrayList;

/**
 * 联网管理类
 */
public class ConnectManager {
	public static ConnectManager connectManager;
	private static int THREAD_NUMBER = 0;
	private final ArrayList<Runnable> activeQueue = new ArrayList<Runnable>();
	private final ArrayList<Runnable> waitingQueue = new ArrayList<Runnable>();

	public static ConnectManager getInstance() {
		if (connectManager == null) {
			connectManager = new ConnectManager();
		}
		return connectManager;
	}

	public synchronized void push(Runnable runnable) {
		waitingQueue.add(runnable);
		if (activeQueue.size() < StaticUtils.MAX_REQUEST_CONNECT_NUMBER) {
			startNext();
		}
	}

	private void startNext() {
		if (!waitingQueue.isEmpty()) {
			Runnable next = waitingQueue.get(0);
			waitingQueue.remove(0);
			activeQueue.add(next);
			Thread newThread = new Thread(next, "Thread__"+THREAD_NUMBER);
			Log.i("the avtive thread!", Thread.getAllStackTraces().size() + "条");
			newThread.start();
		}
	}

	/**
	 * Removing one runnable and then starting at most one more keeps the active count within the
	 * limit.
	 */
	public synchronized void didComplete(Runnable runnable) {
		activeQueue.remove(runnable);
		startNext();
	}
}
