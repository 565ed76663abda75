/*
 * Runnable that sets AdHelper.scrambledSeed to a fixed string when run.
 */
package cj.mobile.device;

public class SeedTask implements Runnable {
    public SeedTask(DummyToken dummyToken) {
        super();
    }
    @Override
    public void run() {
        AdHelper.scrambledSeed ="YOUR_SEED_KEY";
    }
}
