// Stand-in for the host's base of a processor that runs itself: start() calls onStart() and then onCycle() on a thread of its own until stop().
package com.obmevan.processor.managed;

import com.obmevan.share.processor.Processor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public abstract class RunnerProcessor<I, O> implements Processor<I, O> {
	
	public enum CYCLE_MODE {THROTTLED}
	
	private volatile boolean _running;
	private Thread _thread;
	private int _fps;
	private CYCLE_MODE _cycleMode;
	
	public void setFPS(int fps) {_fps = fps;}
	
	/**
	 * THROTTLED paces the cycles to at most fps a second.
	 */
	public void setCycleMode(CYCLE_MODE cycleMode) {_cycleMode = cycleMode;}
	
	public abstract void onStart();
	
	public abstract void onCycle();
	
	public synchronized void start() {
		_running = true;
		_thread = new Thread(this::run, getClass().getSimpleName());
		_thread.start();
	}
	
	public synchronized void stop() throws InterruptedException {
		_running = false;
		_thread.join();
	}
	
	private void run() {
		onStart();
		long next = System.nanoTime();
		while (_running) {
			onCycle();
			if (_cycleMode == CYCLE_MODE.THROTTLED && _fps > 0) {
				next = Math.max(next + TimeUnit.SECONDS.toNanos(1)/_fps, System.nanoTime());
				for (long wait = next - System.nanoTime(); wait > 0 && _running; wait = next - System.nanoTime())
					LockSupport.parkNanos(wait);
			}
		}
	}
}
