/*
 * Stand-in for the Unity engine's UnityPlayer: UnitySendMessage, by which Java calls a method of a
 * GameObject's script. No script runs here: each message is printed and kept, for a test or the
 * start example to read through getMessages(). The key events the activity hands over are kept
 * for getKeyEvents().
 */
package com.unity3d.player;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** One message: the GameObject, its script's method and the text given. */
    public static final class Message {
        public final String object;
        public final String method;
        public final String text;

        Message(String object, String method, String text) {
            this.object = object;
            this.method = method;
            this.text = text;
        }

        @Override
        public String toString() {
            return object + "." + method + "(\"" + text + "\")";
        }
    }

    private static final List<Message> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String text) {
        Message message = new Message(object, method, text);
        System.out.println("UnitySendMessage " + message);
        synchronized (messages) {
            messages.add(message);
        }
    }

    public static List<Message> getMessages() {
        return messages;
    }

    private static final List<KeyEvent> keyEvents = new ArrayList<>();

    /** The player takes the event. */
    public static boolean injectEvent(KeyEvent event) {
        // Here injectEvent is static and always answers true, while in Unity it is a method of the
        // player instance that the activity holds.
        synchronized (keyEvents) {
            keyEvents.add(event);
        }
        return true;
    }

    public static List<KeyEvent> getKeyEvents() {
        return keyEvents;
    }
}
