/*
 * Exercises an EventBus made by EventBuses.createBus. A registered handler receives posts of its
 * exact parameter class, and its return value comes back in the post result. Subclasses are not
 * delivered, and unregistering stops delivery. A handler with two parameters is refused at
 * register, and a post from a non-main thread throws.
 */
package com.netease.android.cloudgame.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Events posted on a bus reach the @Subscribe methods of the exact event class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusTest {

    static class Event {
    }

    static class SubEvent extends Event {
    }

    static class Subscriber {
        final List<Object> received = new ArrayList<>();

        /**
         * The handler returns a value so the test can see it in EventResult.result.
         */
        @Subscribe(value = "event", key = "k")
        String on(Event event) {
            received.add(event);
            return "handled";
        }
    }

    /**
     * Two parameters make this handler invalid, so register throws EventRegisterException.
     */
    static class BadSubscriber {
        @Subscribe("bad")
        void on(Event a, Event b) {
        }
    }

    @Test
    public void postReachesRegisteredHandlersUntilUnregister() {
        EventBus bus = EventBuses.createBus("test");
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);

        Event event = new Event();
        // post delivers synchronously and returns one result per handler reached, so received is
        // filled before the asserts.
        List<EventResult<Event>> results = bus.post(event);
        assertEquals(1, results.size());
        assertEquals("handled", results.get(0).result);
        assertSame(event, subscriber.received.get(0));

        // A subclass of the handled type is not delivered.
        assertTrue(bus.post(new SubEvent()).isEmpty());

        bus.unregister(subscriber);
        assertTrue(bus.post(new Event()).isEmpty());
        assertEquals(1, subscriber.received.size());
    }

    @Test
    public void badHandlerAndWrongThreadAreRefused() throws Exception {
        EventBus bus = EventBuses.createBus("test");
        try {
            bus.register(new BadSubscriber());
            fail();
        } catch (EventRegisterException expected) {
        }

        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // Robolectric runs the test on the main thread; this new thread is what post must refuse.
        Thread thread = new Thread(() -> {
            try {
                bus.post(new Event());
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        thread.start();
        // join makes the thread's exception visible before the check.
        thread.join();
        assertTrue(thrown.get() instanceof IllegalThreadStateException);
    }
}
