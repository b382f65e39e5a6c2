/*
 * Lazily creates one shared holder for a rebound SpringSystem, so every Spring handed out by
 * createSpring belongs to that same system.
 */
package selfie.celeb.epic.utils;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

public class BaseSpring {
    private static BaseSpring instance;

    private BaseSpringSystem springSystem;

    private BaseSpring() {
        springSystem = SpringSystem.create();
    }

    public static BaseSpring getInstance() {
        if (instance == null) {
            instance = new BaseSpring();
        }
        return instance;
    }

    public Spring createSpring() {
        if (springSystem == null) {
            springSystem = SpringSystem.create();
        }
        return springSystem.createSpring();
    }
}
