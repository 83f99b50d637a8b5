package com.quavoto.com.data;

import java.util.LinkedList;

/**
 * Thread-safe first-in first-out queue.
 */
public class Queue {

	private LinkedList list = new LinkedList();

	/**
	 * Adds obj at the end.
	 */
	public synchronized void push(Object obj) {
		list.addLast(obj);
	}

	/**
	 * Adds obj at the front, so the next pop returns it.
	 */
	public synchronized void pushAtFront(Object obj) {
		list.addFirst(obj);
	}

	/**
	 * @return the first object, removed from the queue, or null when the queue is empty
	 */
	public synchronized Object pop() {
		// An empty queue gives null instead of throwing, so a pushed null cannot be told apart
		// from an empty queue.
		if (list.isEmpty()) {
			return null;
		}
		return list.removeFirst();
	}

	public synchronized boolean empty() {
		return list.isEmpty();
	}
}
