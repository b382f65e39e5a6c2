/*
 * Pins three behaviours of FrameModel. A malformed eye-point string must keep yielding null on
 * repeated reads. Whatever getEyePoint computes and keeps must still let the frame pass Java
 * serialization. Frames with the same id must count as one in a HashSet.
 */
package selfie.celeb.epic.model;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameModelTest {

    @Test
    public void eyePointsWithAPartThatIsNoNumberGiveNoEyePointEachTime() {
        FrameModel frame = new FrameModel();
        frame.setEyePoints("10,20,x,40");

        // The second call checks that a failed parse is not turned into a different result on a
        // later read.
        assertNull(frame.getEyePoint());
        assertNull(frame.getEyePoint());
    }

    @Test
    public void aFrameWithItsEyePointIsSerialized() throws IOException {
        FrameModel frame = new FrameModel();
        frame.setEyePoints("10,20,30,40");
        // Called first so any value getEyePoint fills in is present when the object is written;
        // writeObject throws NotSerializableException if a reached field cannot be serialized.
        frame.getEyePoint();

        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(frame);
    }

    @Test
    public void twoFramesWithOneIdAreOneInASet() {
        FrameModel first = new FrameModel();
        first.setId(7);
        FrameModel second = new FrameModel();
        second.setId(7);
        Set<FrameModel> frames = new HashSet<>();
        frames.add(first);

        // HashSet finds second only if equals and hashCode both depend on the id alone.
        assertTrue(frames.contains(second));
    }
}
