/*
 * Runnable that sets AdHelper.uuid to a fixed string when run.
 */
package cj.mobile.device;

public class UuidTask implements Runnable {
    public UuidTask(DummyToken dummyToken) {
        super();
    }
    @Override
    public void run() {
        AdHelper.uuid = "245DC3B3-A2D8-0993-9ECD-269B5F19B5BA";
    }
}
