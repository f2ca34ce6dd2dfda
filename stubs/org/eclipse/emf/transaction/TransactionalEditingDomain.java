/*
 * Stand-in for EMF Transaction's TransactionalEditingDomain, which no registry serves in a build
 * that runs on today's platform. It holds only what this bundle, its stand-ins and its tests call:
 * a domain that runs reads one at a time.
 */
package org.eclipse.emf.transaction;

import java.util.concurrent.locks.ReentrantLock;

/**
 * An editing domain that runs reads exclusively.
 */
public interface TransactionalEditingDomain {

	/**
	 * Runs the read while no other read or write of this domain runs.
	 * 
	 * @param read
	 *            the read to run
	 * @return null
	 * @throws InterruptedException
	 *             when the thread is interrupted while it waits for the domain
	 */
	Object runExclusive(Runnable read) throws InterruptedException;

	/**
	 * Creates editing domains.
	 */
	interface Factory {
		Factory INSTANCE = () -> new TransactionalEditingDomain() {
			private final ReentrantLock lock = new ReentrantLock();

			public Object runExclusive(Runnable read) throws InterruptedException {
				lock.lockInterruptibly();
				try {
					read.run();
				} finally {
					lock.unlock();
				}
				// Always null in this stub, unlike EMF Transaction, where a read that is a
				// RunnableWithResult gives back its result.
				return null;
			}
		};

		/**
		 * @return a new editing domain
		 */
		TransactionalEditingDomain createEditingDomain();
	}
}
