/*
 * Stand-in for the Unity engine's UnityPlayer: UnitySendMessage, by which Java calls a method of a
 * GameObject's script. No script runs here: each message is printed and kept, for a test or the
 * start example to read through getMessages().
 */
package com.unity3d.player;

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
}
