package com.android.arsnova.utils.threads;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Routes messages to handlers by string key. A message whose key has no registered handler is
 * queued until a handler with that key registers.
 */
public class DynamicHandler extends Handler {
    
    // A message kept until a handler with the matching key is registered
    static class PendingMessage {
        Message message = null;
        String target = null;
    }
    
    private static List<DynamicHandler> handlers = null;
    private String key = null;
    
    public DynamicHandler(String handlerKey) {
        key = handlerKey;
    }
    
    private static List<PendingMessage> pendingMessages = null;
    
    private void deliverPending() {
        if (pendingMessages != null) {
            ListIterator<PendingMessage> iterator = pendingMessages.listIterator();
            while (iterator.hasNext()) {
                if (deliverTo(this, iterator.next())) {
                    // A delivered message is removed, so it is delivered at most once.
                    iterator.remove();
                }
            }
        }
    }
    
    private static boolean deliverToAll(PendingMessage pending) {
        boolean hasDelivered = false;
        if (handlers != null) {
            for (DynamicHandler handler : handlers) {
                // Every registered handler whose key matches receives the message, not just the
                // first.
                hasDelivered |= deliverTo(handler, pending);
            }
        }
        
        return hasDelivered;
    }
    
    private static boolean deliverTo(DynamicHandler handler, PendingMessage pending) {
        boolean hasDelivered = false;
        if (handler != null && pending != null && pending.target != null) {
            if (pending.target.equals(handler.key)) {
                // Each handler gets its own copy, as a message can be queued only once.
                handler.sendMessage(Message.obtain(pending.message));
                hasDelivered = true;
            }
        }
        
        return hasDelivered;
    }
    
    public static void addMessage(int arg1, String target) {
        PendingMessage pending = new PendingMessage();
        pending.message = new Message();
        pending.message.arg1 = arg1;
        pending.target = target;
        
        // A message with a null target never matches any handler, so it stays queued for good.
        if (!deliverToAll(pending)) {
            if (pendingMessages == null) {
                pendingMessages = new LinkedList<PendingMessage>();
            }
            pendingMessages.add(pending);
        }
    }
    
    public static void register(DynamicHandler handler) {
        if (handlers == null) {
            handlers = new LinkedList<DynamicHandler>();
        }
        // A null handler is still added, but deliverTo skips it.
        handlers.add(handler);
        if (handler != null) {
            handler.deliverPending();
        }
    }
    
    public static void unregister(DynamicHandler handler) {
        if (handlers != null) {
            handlers.remove(handler);
        }
    }
}
