/*
 * Builds a Transition from a TransitionType, duration and direction. RANDOM is first replaced by a
 * random pick among the other types, with NONE excluded, and any type without a case, such as
 * NONE, gives null.
 */
package cj.mobile.zy.ad.internal.animation;

import java.util.ArrayList;
import java.util.Collections;

public class AnimationFactory {
    public static Transition create(TransitionType type, long duration, TransitionDirection transitionDirection) {
        if(type == TransitionType.RANDOM) {
            ArrayList<TransitionType> transitions = new ArrayList<>();
            Collections.addAll(transitions, TransitionType.values());
            transitions.remove(TransitionType.NONE);
            transitions.remove(TransitionType.RANDOM);
            // Shuffling and then taking index 0 gives each remaining type an equal chance. Fade
            // later ignores the direction.
            Collections.shuffle(transitions);
            type = transitions.get(0);
        }

        switch (type) {
            case FADE:
                return new Fade(duration);
            case PUSH:
                return new Push(duration, transitionDirection);
            case MOVEIN:
                return new MoveIn(duration, transitionDirection);
            case REVEAL:
                return new Reveal(duration, transitionDirection);

            default:
                return null;
        }
    }
}
