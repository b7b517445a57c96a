/*
 * Holds a process-wide list of Observers; notifyObserver calls disConnected on each in the order
 * they were added. The copy-on-write list lets an observer deregister during the loop. addObserver
 * allows duplicates, so an observer added twice is told twice.
 */
package com.ble;

import com.clj.fastble.data.BleDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tells each observer when a device drops.
public class ObserverManager {
	private static final ObserverManager INSTANCE = new ObserverManager();
	private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

	public static ObserverManager getInstance() {
		return INSTANCE;
	}

	public void addObserver(Observer obj) {
		observers.add(obj);
	}

	public void deleteObserver(Observer obj) {
		observers.remove(obj);
	}

	public void notifyObserver(BleDevice bleDevice) {
		for (Observer obj : observers) {
			obj.disConnected(bleDevice);
		}
	}
}
