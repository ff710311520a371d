/*
 * Stand-in for the Firebase data-collection-changed payload (minified to com.google.firebase.a)
 * and, nested in it since Java can't hold a class and a package both named com.google.firebase.a,
 * the event types: b the event, c its handler, d the subscriber, e a publisher that hands each
 * event to the handlers of its class on their executors.
 */
package com.google.firebase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class a {
    /** Whether data collection is now on. */
    public final boolean a;

    public a(boolean enabled) {
        this.a = enabled;
    }

    /** An event: its type and payload. */
    public static final class b<T> {
        private final Class<T> type;
        private final T payload;

        public b(Class<T> type, T payload) {
            this.type = type;
            this.payload = payload;
        }

        public Class<T> a() {
            return type;
        }

        public T b() {
            return payload;
        }
    }

    /** Handles events of one type. */
    public interface c<T> {
        void a(b<T> event);
    }

    /** Registers handlers for events of a type. */
    public interface d {
        <T> void a(Class<T> type, Executor executor, c<? super T> handler);
    }

    /** Delivers each published event to the handlers registered for its type. */
    public static class e implements d {
        private final Map<Class<?>, List<Object[]>> handlers = new ConcurrentHashMap<>();

        @Override
        public <T> void a(Class<T> type, Executor executor, c<? super T> handler) {
            handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(new Object[]{executor, handler});
        }

        @SuppressWarnings("unchecked")
        public void a(b<?> event) {
            for (Object[] entry : handlers.getOrDefault(event.a(), new ArrayList<>()))
                ((Executor) entry[0]).execute(() -> ((c<Object>) entry[1]).a((b<Object>) event));
        }
    }
}
