package com.mediatek.weather;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Maintain a list of callbacks. If the monitored process goes away, the callback is removed.
 */
public class CallbackList {

    /**
     * Registered callbacks keyed by the int index passed to register(). This map is also the lock
     * for every change to the list and to the broadcast snapshot taken in beginBroadcast().
     */
    HashMap callbacks = new HashMap();
    private Object[] broadcastSnapshot;
    /**
     * -1 means no broadcast is in progress; otherwise it holds the count captured by
     * beginBroadcast().
     */
    private int activeBroadcastCount = -1;
    /**
     * Once kill() sets this, register() always returns false.
     */
    private boolean killed = false;

    /*
     * Get the registered IInterface from the list.
     * @param n the index of the IInterface.
     * @return the IInterface, null if doesn't exist in the list.
     */
    public IInterface getCallback(int n) {
        synchronized (callbacks) {
            if (callbacks.get(n) != null) {
                return ((Callback)callbacks.get(n)).mCallback;
            }
            return null;
        }
    }

    /*
     * Register callback.
     * @param n the index of the callback.
     * @param callback the interface for service to register.
     * @return true for register successfully, and false if anything wrong during the register.
     */
    public boolean register(int n, IInterface callback) {
        boolean result = false;
        synchronized (callbacks) {
            if(!killed) {
                // callback must be non-null; its binder is what the death recipient is linked to.
                IBinder token = callback.asBinder();
                try {
                    Callback cb = new Callback(callback);
                    // Link before storing, so a callback whose binder is already dead is never
                    // added. On RemoteException the map is unchanged and false is returned. An
                    // existing entry for n is replaced, and its death link dropped.
                    token.linkToDeath(cb, 0);
                    Callback old = (Callback)callbacks.put(n, cb);
                    if (old != null) {
                        old.mCallback.asBinder().unlinkToDeath(old, 0);
                    }
                    result = true;
                } catch (RemoteException e) {
                    // In RemoteException, we should consider the call before as fail.
                    e.printStackTrace();
                    return result;
                }
            }
        }
        return result;
    }

    /*
     * Unregister callback.
     * @param n the index of the callback to unregister.
     * @return false for nothing to unregister and true for unregister successfully.
     */
    public boolean unregister(int n) {
        synchronized (callbacks) {
            // Returns false when nothing is registered under n; otherwise the death link is
            // dropped so binderDied() won't fire for it later.
            Callback cb = (Callback)callbacks.remove(n);
            if (cb != null) {
                IInterface callback = cb.mCallback;
                IBinder token = callback.asBinder();
                token.unlinkToDeath(cb, 0);
                return true;
            }
        }
        return false;
    }

    /*
     * Remove all registered callback in the list.
     */
    public void kill() {
        synchronized (callbacks) {
            // Unlink every recipient before clearing, so no binderDied() arrives for entries that
            // are gone.
            for (Iterator it = callbacks.values().iterator(); it.hasNext();) {
                Callback cb = (Callback)it.next();
                IInterface callback = cb.mCallback;
                IBinder token = callback.asBinder();
                token.unlinkToDeath(cb, 0);
            }
            callbacks.clear();
            killed = true;
        }
    }

    /*
     * Record the callback within broadcast, which is sent out by service and can be fetched by getBroadcastItem()
     * to calling back method.
     * This method is corresponding to finishBroadcast().
     * @return the number of the callback which is to be called later
     * @see #finishBroadcast()
     */
    public int beginBroadcast() {
        synchronized (callbacks) {
            // Only a positive count blocks a new begin. An empty broadcast leaves the count at 0,
            // so begin may be called again without finishBroadcast().
            if (activeBroadcastCount > 0) {
                throw new IllegalStateException("beginBroadcast() called while already in a broadcast");
            }
            int N = activeBroadcastCount = callbacks.size();
            if (N <= 0) {
                return 0;
            }
            // The snapshot array is reused and only grows. For example, 5 slots and 3 callbacks
            // reuse the array; slots 3 and 4 stay null.
            Object[] active = broadcastSnapshot;
            if (active == null || active.length < N) {
                broadcastSnapshot = new Object[N];
                active = broadcastSnapshot;
            }
            int i = 0;
            // Snapshot order is HashMap iteration order, not key order.
            for (Iterator it = callbacks.values().iterator(); it.hasNext();) {
                Callback cb = (Callback)it.next();
                active[i] = cb;
                i++;
            }
            return N;
        }
    }

    /*
     * Clear broadcastSnapshot
     * This method is corresponding to beginBroadcast().
     */
    public void finishBroadcast() {
        if (activeBroadcastCount < 0) {
            throw new IllegalStateException("finishBroadcast() called outside of a broadcast");
        }
        Object[] active = broadcastSnapshot;
        // Null the used slots so finished callbacks are not kept reachable through the snapshot.
        if (active != null) {
            final int N = activeBroadcastCount;
            for (int i = 0; i < N; i++) {
                active[i] = null;
            }
        }
        activeBroadcastCount = -1;
    }

    /*
     * Get the number n callback within broadcast.
     * @param n the index of the callback to return
     * @return the callback to get.
     * @see #beginBroadcast()
     */
    public IInterface getBroadcastItem(int n) {
        // n must be within 0..N-1 for the N returned by beginBroadcast(). Outside a broadcast the
        // slots are null.
        return ((Callback)broadcastSnapshot[n]).mCallback;
    }

    /*
     * return true if list is empty.
     */
    public boolean isEmpty() {
        return callbacks.isEmpty();
    }

    /*
     * A delegate define a callback binder death action
     * @see kill()
     */
    final class Callback implements IBinder.DeathRecipient {
        final IInterface mCallback;

        Callback(IInterface callback) {
            mCallback = callback;
        }

        /*
         * call back method when this callback dies
         */
        public void binderDied() {
            LogHelper.infoObject(this, "binderDied");
            /*
             * remove the callback from the list when binder dies.
             */
            synchronized (callbacks) {
                // Matches by identity of the stored interface. The loop breaks right after
                // removing from the map, so the iterator is never advanced after the change.
                for (Iterator it = callbacks.entrySet().iterator(); it.hasNext();) {
                    Map.Entry pair = (Map.Entry)it.next();
                    int pidOfDeathCallback = (Integer)pair.getKey();
                    Callback cb = (Callback)pair.getValue();
                    if (cb != null) {
                        if (cb.mCallback == mCallback) {
                            callbacks.remove(pidOfDeathCallback);
                            LogHelper.infoObject(this, "binderDied pid of callback is " + pidOfDeathCallback);
                            break;
                        }
                    }
                }
            }
        }
    }
}
