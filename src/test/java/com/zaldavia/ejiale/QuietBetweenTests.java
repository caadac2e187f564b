package com.zaldavia.ejiale;

import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test listener (surefire's "listener" property): after each test, waits up to 10 s until no other thread runs the
 * app's code, so that a request a screen sent near the end of its test is answered before the next test starts
 * and its reply cannot reach that test's main looper.
 */
public class QuietBetweenTests extends RunListener {

	@Override
	public void testFinished(Description description) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (appRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	private static boolean appRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.zaldavia.") || name.startsWith("com.ac.") || name.startsWith("com.cydelia.")) {
					return true;
				}
			}
		}
		return false;
	}
}
