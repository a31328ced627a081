/*
 * Base for named test scenarios. Subclasses implement playScenario, and runScenario runs it,
 * printing any exception and rethrowing it wrapped in a RuntimeException. getEnvironment builds a
 * TestHarness from the spec field on its first call and reuses it afterwards.
 */
package org.fenrenex.game.test;

import org.fenrenex.game.definition.GameSpec;

public abstract class AbstractScenario {

    private TestEnvironment environment;

    private GameSpec gameSpec;

    public String getName() {
        return getClass().getSimpleName();
    }

    public TestEnvironment getEnvironment() {
        if (environment == null)
            environment = new TestHarness(gameSpec);
        return environment;
    }

    public void runScenario() {
        try {
            playScenario();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    abstract public void playScenario();

}
