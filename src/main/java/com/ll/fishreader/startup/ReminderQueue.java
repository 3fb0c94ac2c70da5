package com.ll.fishreader.startup;

import java.util.ArrayList;
import java.util.List;

/**
 * Things to show at start, one at a time: dispatch takes the enabled reminder of the highest
 * priority out of the queue and starts it. A disabled reminder waits until it is enabled or
 * removed.
 */
public class ReminderQueue {
    private static final ReminderQueue INSTANCE = new ReminderQueue();

    private final List<Reminder> reminders = new ArrayList<>();

    public interface StartListener {
        void handleStart(String name);
    }

    public static class Reminder {
        public final String name;
        public final int priority;
        public boolean enabled;
        public StartListener listener;

        Reminder(String name, int priority, StartListener listener, boolean enabled) {
            this.name = name;
            this.priority = priority;
            this.listener = listener;
            this.enabled = enabled;
        }
    }

    public static ReminderQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a reminder, replacing one of the same name.
     */
    public synchronized void add(String name, int priority, StartListener listener, boolean enabled) {
        remove(name);
        reminders.add(new Reminder(name, priority, listener, enabled));
    }

    public synchronized Reminder find(String name) {
        for (Reminder reminder : reminders) {
            if (reminder.name.equals(name)) {
                return reminder;
            }
        }
        return null;
    }

    public Reminder get(String name) {
        return find(name);
    }

    public synchronized void remove(String name) {
        Reminder reminder = find(name);
        if (reminder != null) {
            reminders.remove(reminder);
        }
    }

    public void dispatch() {
        Reminder next = null;
        synchronized (this) {
            for (Reminder reminder : reminders) {
                if (reminder.enabled && (next == null || reminder.priority > next.priority)) {
                    next = reminder;
                }
            }
            if (next != null) {
                reminders.remove(next);
            }
        }
        if (next != null && next.listener != null) {
            next.listener.handleStart(next.name);
        }
    }
}
