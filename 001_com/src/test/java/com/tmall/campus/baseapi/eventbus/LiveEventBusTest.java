/*
 * Checks LiveEventBus delivery rules with lifecycle owners built by hand. Each test uses its own
 * event class, Sent or Owned. The bus is a shared singleton, so this keeps the event held by one
 * test off the channel that the other test observes. The first test shows that a sticky observer
 * gets an event sent with true before it subscribed, while a normal observer hears only later
 * sends. The second test shows that observing again with the same owner and key replaces the first
 * observer, and that a DESTROYED owner hears nothing more.
 */
package com.tmall.campus.baseapi.eventbus;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;

/** The app-wide event bus: sticky versus normal observers, and observers leaving with their owner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveEventBusTest {
    /**
     * Used only by the sticky test, so the event it keeps stays off the Owned channel.
     */
    static final class Sent { final String v; Sent(String v) { this.v = v; } }
    static final class Owned { final String v; Owned(String v) { this.v = v; } }

    /** A registry holds its owner weakly: the owners are kept here so that none is collected mid-test. */
    private static final List<LifecycleOwner> OWNERS = new ArrayList<>();

    private static LifecycleRegistry startedOwner() {
        // The owner and the registry refer to each other. getLifecycle reads holder[0], which is
        // filled only after the registry exists, because LifecycleRegistry needs its owner at
        // construction.
        LifecycleOwner[] holder = new LifecycleOwner[1];
        LifecycleOwner owner = () -> holder[0].getLifecycle();
        OWNERS.add(owner);
        LifecycleRegistry registry = new LifecycleRegistry(owner);
        holder[0] = () -> registry;
        // The owner is moved to STARTED before any observer is attached.
        registry.setCurrentState(Lifecycle.State.STARTED);
        return registry;
    }

    @Test
    public void stickyObserverGetsTheKeptEventNormalObserverOnlyLaterOnes() {
        // Sent with true before any observer exists; only the sticky observer is expected to
        // receive it.
        LiveEventBus.INSTANCE.send(new Sent("before"), true);
        List<String> sticky = new ArrayList<>();
        List<String> normal = new ArrayList<>();
        LiveEventBus.Channel<Sent> channel = LiveEventBus.INSTANCE.on(Sent.class);
        // A null key and true make this the sticky observer; the next line differs only in false.
        channel.observe(startedOwner(), null, true, e -> { sticky.add(e.v); return Unit.INSTANCE; });
        channel.observe(startedOwner(), null, false, e -> { normal.add(e.v); return Unit.INSTANCE; });

        LiveEventBus.INSTANCE.send(new Sent("after"), false);

        // The sticky list gets the kept event first, then the later one, in that order.
        assertEquals(Arrays.asList("before", "after"), sticky);
        assertEquals(Collections.singletonList("after"), normal);
    }

    @Test
    public void sameOwnerKeyReplacesAndDestroyedOwnerStopsHearing() {
        List<String> got = new ArrayList<>();
        LifecycleRegistry owner = startedOwner();
        LiveEventBus.Channel<Owned> channel = LiveEventBus.INSTANCE.on(Owned.class);
        // Same owner and the same key "page": the second observe replaces this one, so no "first:"
        // entry must appear.
        channel.observe(owner, "page", false, e -> { got.add("first:" + e.v); return Unit.INSTANCE; });
        channel.observe(owner, "page", false, e -> { got.add("second:" + e.v); return Unit.INSTANCE; });
        LiveEventBus.INSTANCE.send(new Owned("1"), false);

        // Destroying the owner removes its observer, so the send of "2" below reaches no one.
        owner.setCurrentState(Lifecycle.State.DESTROYED);
        LiveEventBus.INSTANCE.send(new Owned("2"), false);

        // Only "second:1": the first observer never fired, and "2" was sent after destruction.
        assertEquals(Collections.singletonList("second:1"), got);
    }
}
