package com.bradetor.sdk.demo;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command: mvn -B test-compile exec:exec@demo (runs DemoRun under Robolectric). */
public class DemoMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(DemoRun.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
