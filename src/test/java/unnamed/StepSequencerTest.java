/*
 * Checks that StepSequencer runs steps in order. It finishes message steps at once and halts at a
 * step that waits for a key, moving on only when a dispatched key finishes that step.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class StepSequencerTest {
    /**
     * The list is static, so it is shared by every Wait and holds on across tests; the expected
     * strings assume it starts empty.
     */
    static Vector order = new Vector();

    /** A step that waits for key 53. */
    static final class Wait extends Step {
        private String name;

        Wait(String name) {
            this.name = name;
        }

        public void execute() {
            order.addElement(this.name);
        }

        public void execute(int key) {
            // Only key 53 finishes the step, and any other key leaves it unfinished.
            this.finished = key == 53;
        }
    }

    @Test
    public void stepsRunInOrderAndFinish() throws Exception {
        // MessageStep adds its text to the context's saveData events, so a fresh Player must be
        // set before the sequencer is built.
        GameContext.getInstance().saveData = new Player();
        Step[] steps = {new MessageStep("a"), new Wait("w"), new MessageStep("b"), new Wait("x")};
        // The constructor already advances: "a" finishes at once, then "w" runs and the sequence
        // stops there.
        StepSequencer sequence = new StepSequencer(steps);
        assertEquals("[w]", order.toString());
        assertTrue(steps[0].finished);
        assertEquals("[a]", GameContext.getInstance().saveData.events.toString());
        sequence.dispatch(50);
        assertFalse(steps[1].finished);
        sequence.dispatch(53);
        assertEquals("[a, b]", GameContext.getInstance().saveData.events.toString());
        assertEquals("[w, x]", order.toString());
        assertFalse(sequence.finished);
        sequence.dispatch(53);
        assertTrue(sequence.finished);
        sequence.advance();
        // Once the sequence is finished, advance runs no further step.
        assertEquals("[w, x]", order.toString());
    }
}
