/*
 * Checks IkConstraint.apply on one bone following the point (10, 0) of a target bone. At the
 * starting mixes, the arm's world x stays 0 and appliedValid stays true. At both mixes 0.5, the
 * arm turns and moves halfway toward the target.
 */
package spine;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IkConstraintTest {
	@Test
	public void constraintBlendsRotationAndPositionByTheMix() {
		Skeleton2 skeleton = new Skeleton2();
		Bone arm = new Bone("arm"), hand = new Bone("hand");
		// The target stands at (100, 50), turned 90 degrees
		hand.worldX = 100;
		hand.worldY = 50;
		// This matrix maps the local x axis onto world y, so local (10, 0) lands at (100, 50 + 10)
		// = (100, 60).
		hand.m00 = 0;
		hand.m01 = -1;
		hand.m10 = 1;
		hand.m11 = 0;
		skeleton.bones.add(arm);
		skeleton.bones.add(hand);
		IkConstraintData data = new IkConstraintData("follow");
		data.bones.add(new BoneRef("arm"));
		data.target = new BoneRef("hand");
		data.targetX = 10;
		IkConstraint constraint = new IkConstraint(data, skeleton);

		constraint.apply();
		assertTrue(arm.appliedValid);
		assertEquals(0, arm.worldX, 0);

		constraint.rotateMix = .5f;
		constraint.translateMix = .5f;
		constraint.apply();
		// Half of the 90 degree turn, half way to the target's (10, 0), which is (100, 60) in the world
		assertEquals(.7071f, arm.m00, .01f);
		assertEquals(.7071f, arm.m10, .01f);
		// From world x and y of 0: 0 + 0.5 × 100 = 50 and 0 + 0.5 × 60 = 30.
		assertEquals(50, arm.worldX, .01f);
		assertEquals(30, arm.worldY, .01f);
		assertFalse(arm.appliedValid);
	}
}
