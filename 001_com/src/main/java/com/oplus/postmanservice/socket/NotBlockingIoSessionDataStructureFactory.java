/*
 * Supplies MINA sessions with non-blocking attribute maps and write queues. Every session gets its
 * own ConcurrentHashMap-backed attribute map, but all sessions share one write queue created with
 * the factory. That queue calls an optional listener after each offer and each poll.
 * getWriteRequestQueue empties the shared queue each time a session asks for it.
 */
package com.oplus.postmanservice.socket;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionAttributeMap;
import org.apache.mina.core.session.IoSessionDataStructureFactory;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.write.WriteRequestQueue;

/**
 * 非阻塞队列
 */
public class NotBlockingIoSessionDataStructureFactory implements IoSessionDataStructureFactory {

    /**
     * One instance serves every session that this factory creates.
     */
    public final DefaultWriteRequestQueue writeRequestQueue;

    public NotBlockingIoSessionDataStructureFactory() {
        writeRequestQueue = new DefaultWriteRequestQueue();
    }

    /**
     * May be called at any time, since the queue guards its listener with its own lock.
     */
    public void setQueueListener(WriteRequestQueueListener queueListener) {
        writeRequestQueue.setListener(queueListener);
    }

    @Override
    public IoSessionAttributeMap getAttributeMap(IoSession session) {
        // A new map per session, so attributes are not shared between sessions.
        return new DefaultIoSessionAttributeMap();
    }

    @Override
    public WriteRequestQueue getWriteRequestQueue(IoSession session) {
        // Clearing here drops any writes still queued when a new session receives the shared
        // queue.
        writeRequestQueue.clear(null);
        return writeRequestQueue;
    }


    public static class DefaultIoSessionAttributeMap implements IoSessionAttributeMap {
        /**
         * Initial capacity of 4.
         */
        public final ConcurrentHashMap attributes = new ConcurrentHashMap(4);

        public DefaultIoSessionAttributeMap() {
        }

        @Override
        public Object getAttribute(IoSession session, Object key, Object defaultValue) {
            // A null default makes this a plain lookup. Otherwise the default is stored atomically
            // if the key is absent. Example: for an absent key and default "x", it stores "x" and
            // returns "x"; if "y" is already stored, it returns "y" and stores nothing.
            if (key == null) {
                throw new IllegalArgumentException("key");
            } else if (defaultValue == null) {
                return this.attributes.get(key);
            } else {
                Object oldValue = this.attributes.putIfAbsent(key, defaultValue);
                return oldValue == null ? defaultValue : oldValue;
            }
        }

        @Override
        public Object setAttribute(IoSession session, Object key, Object value) {
            if (key == null) {
                throw new IllegalArgumentException("key");
            } else {
                // ConcurrentHashMap rejects null values, so a null value removes the key instead.
                // Either branch returns the previous value.
                return value == null ? this.attributes.remove(key) : this.attributes.put(key, value);
            }
        }

        @Override
        public Object setAttributeIfAbsent(IoSession session, Object key, Object value) {
            if (key == null) {
                throw new IllegalArgumentException("key");
            } else {
                // A null value stores nothing and returns null.
                return value == null ? null : this.attributes.putIfAbsent(key, value);
            }
        }

        @Override
        public Object removeAttribute(IoSession session, Object key) {
            if (key == null) {
                throw new IllegalArgumentException("key");
            } else {
                return this.attributes.remove(key);
            }
        }

        @Override
        public boolean removeAttribute(IoSession session, Object key, Object value) {
            if (key == null) {
                throw new IllegalArgumentException("key");
            } else {
                // A null value matches nothing and returns false.
                return value == null ? false : this.attributes.remove(key, value);
            }
        }

        @Override
        public boolean replaceAttribute(IoSession session, Object key, Object oldValue, Object newValue) {
            // Returns false without touching the map if the key or either value is null.
            return key != null && oldValue != null && newValue != null ? this.attributes.replace(key, oldValue, newValue) : false;
        }

        @Override
        public boolean containsAttribute(IoSession session, Object key) {
            // Unlike the methods above, a null key goes straight to ConcurrentHashMap.containsKey,
            // which throws NullPointerException.
            return this.attributes.containsKey(key);
        }

        @Override
        public Set getAttributeKeys(IoSession session) {
            synchronized (this.attributes) {
                // Returns a copy, so later changes to the map do not affect the caller's set.
                return new HashSet(this.attributes.keySet());
            }
        }

        /**
         * Does nothing, so attributes stay in the map after the session ends.
         */
        @Override
        public void dispose(IoSession session) {
        }
    }

    public static class DefaultWriteRequestQueue implements WriteRequestQueue {

        public final Queue queue;
        public WriteRequestQueueListener listener;

        public DefaultWriteRequestQueue() {
            // ConcurrentLinkedQueue never blocks; poll returns null when the queue is empty.
            this.queue = new ConcurrentLinkedQueue();
        }

        public synchronized void setListener(WriteRequestQueueListener listener) {
            this.listener = listener;
        }

        @Override
        public synchronized boolean isEmpty(IoSession session) {
            return this.queue.isEmpty();
        }

        @Override
        public synchronized void offer(IoSession session, WriteRequest writeRequest) {
            // The listener runs after the write is queued and while this queue's lock is still
            // held.
            this.queue.offer(writeRequest);
            if (this.listener != null) {
                this.listener.onQueueOffer(this);
            }

        }

        @Override
        public synchronized WriteRequest poll(IoSession session) {
            // The listener is notified even when the queue was empty and poll returned null.
            WriteRequest writeRequest = (WriteRequest) this.queue.poll();
            if (this.listener != null) {
                this.listener.onQueuePoll(this);
            }
            return writeRequest;
        }

        /**
         * This method and size are not synchronized and rely on ConcurrentLinkedQueue alone. Its
         * size walks the whole queue.
         */
        @Override
        public void clear(IoSession session) {
            this.queue.clear();
        }

        @Override
        public void dispose(IoSession session) {
        }

        @Override
        public int size() {
            return this.queue.size();
        }

        @Override
        public String toString() {
            return this.queue.toString();
        }
    }

    /**
     * Callbacks run inside the queue's synchronized offer and poll and receive the queue itself.
     */
    public interface WriteRequestQueueListener {
        void onQueuePoll(WriteRequestQueue queue);

        void onQueueOffer(WriteRequestQueue queue);

    }
}
