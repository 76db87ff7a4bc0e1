// Stand-in for the maker's in-process event bus (com.rokejitsx.android.architecture.eventbus.EventBus):
// one bus per application; an event goes, on the main thread, to each listener whose
// EventListener type argument accepts it.
package com.rokejitsx.android.architecture.eventbus;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class EventBus {
    private static final Map<Context, EventBus> BUSES = new WeakHashMap<>();
    private final List<EventListener> mListeners = new ArrayList<>();

    public static synchronized EventBus with(Application application) {
        return with((Context) application);
    }

    private static synchronized EventBus with(Context context) {
        EventBus bus = BUSES.get(context);
        if (bus == null) {
            bus = new EventBus();
            BUSES.put(context, bus);
        }
        return bus;
    }

    public static void sendEvent(Context context, final Object event) {
        final EventBus bus = with(context.getApplicationContext());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.dispatch(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    bus.dispatch(event);
                }
            });
        }
    }

    public synchronized void addListener(EventListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public synchronized void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Object event) {
        List<EventListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (EventListener listener : listeners) {
            if (accepts(listener, event)) listener.onEvent(event);
        }
    }

    private static boolean accepts(EventListener listener, Object event) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == EventListener.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    return !(arg instanceof Class) || ((Class<?>) arg).isInstance(event);
                }
            }
        }
        return true;
    }
}
