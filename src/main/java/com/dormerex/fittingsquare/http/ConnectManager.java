package com.dormerex.fittingsquare.http;

import android.util.Log;

import java.util.ArrayList;

/**
 * 联网管理类
 */
public class ConnectManager {
	public static ConnectManager connectManager;
	private static int THREAD_NUMBER = 0;
	private final ArrayList<Runnable> activeQueue = new ArrayList<Runnable>();
	private final ArrayList<Runnable> wattingQueue = new ArrayList<Runnable>();

	public static ConnectManager getInstance() {
		if (connectManager == null) {
			connectManager = new ConnectManager();
		}
		return connectManager;
	}

	public synchronized void push(Runnable runnable) {
		wattingQueue.add(runnable);
		if (activeQueue.size() < 20) {
			startNext();
		}
	}

	private void startNext() {
		if (!wattingQueue.isEmpty()) {
			Runnable obj = wattingQueue.get(0);
			wattingQueue.remove(0);
			activeQueue.add(obj);
			Thread newThread = new Thread(obj, "Thread__"+THREAD_NUMBER);
			Log.i("the avtive thread!", Thread.getAllStackTraces().size() + "条");
			newThread.start();
		}
	}

	public synchronized void didComplete(Runnable runnable) {
		activeQueue.remove(runnable);
		startNext();
	}
}
