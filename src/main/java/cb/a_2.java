/*
 * Answers bb.a_2's random requests with the calling thread's ThreadLocalRandom.
 */
package cb;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class a_2 extends bb.a_2 {

    @Override
    public int c(int from, int until) {
        // from is inclusive and until exclusive, so c(1, 4) returns 1, 2 or 3; from >= until
        // throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public Random d() {
        return ThreadLocalRandom.current();
    }
}
