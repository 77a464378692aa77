/*
 * Checks that equals on a released ResourceReference doesn't throw, and that afterwards it matches
 * a reference built from two nulls but not one built from its former values.
 */
package app.velbetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceReferenceTest {

    @Test
    public void aReleasedReferenceComparesWithoutFailing() {
        ResourceReference released = new ResourceReference("id", 1);
        released.release();
        assertFalse(released.equals(new ResourceReference("id", 1)));
        assertTrue(released.equals(new ResourceReference(null, null)));
    }
}
