/*
 * Keeps one process-wide UpTunnel2 session behind static methods that forward sends, pause and
 * resume, delay queries and commands to it. A read-write lock guards the session reference.
 * Creating and closing the session take the write lock, while most forwarding calls take the read
 * lock, so several senders can run at once. Every forwarding call quietly does nothing until
 * initSession has created a session, and again after closeTunnel until initSession is called once
 * more.
 */
package com.amap.location.tunnel;

import com.amap.location.tunnel.command.CommandParser;
import com.amap.location.tunnel.command.TunnelCommand;
import com.amap.location.uplink.UpTunnel2;
import com.amap.location.support.log.ALLog;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class TunnelManager {
    public static boolean enabled = false;
    public static boolean tunnelEnabled = true;

    /**
     * Lets repeated pause or resume calls skip both the session and the log line. It starts false,
     * so a resume before any pause does nothing.
     */
    private static boolean paused = false;
    /**
     * Null until initSession runs and again after closeTunnel, so every method checks it under the
     * lock before using it.
     */
    private static UpTunnel2 session = null;
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static void initSession(TunnelConfig config) {
        try {
            lock.writeLock().lock();
            // A second initSession while a session exists keeps the old session and ignores the
            // new config.
            if (session == null) {
                session = new UpTunnel2(config);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void resume() {
        if (paused) {
            try {
                lock.readLock().lock();
                if (session != null) {
                    session.resume();
                }
            } finally {
                lock.readLock().unlock();
            }
            // The flag changes even when no session exists, so a pause before initSession is
            // recorded, but the session created later is not told to suspend.
            paused = false;
            ALLog.i("UpTunnel", "upTunnel resume");
        }
    }

    public static void pause() {
        if (!paused) {
            try {
                lock.readLock().lock();
                if (session != null) {
                    session.suspend();
                }
            } finally {
                lock.readLock().unlock();
            }
            paused = true;
            ALLog.i("UpTunnel", "upTunnel false");
        }
    }

    // Payloads of 400000 bytes or more are dropped.
    public static void sendPayload(int type, byte[] payload) {
        // Null and empty arrays are dropped as well. For example, 399999 bytes are sent, but
        // 400000 are not.
        if (payload == null || payload.length == 0 || payload.length >= 400000) {
            return;
        }
        try {
            lock.readLock().lock();
            if (session != null) {
                session.sendRawBytes(type, payload);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void sendCount(int id) {
        try {
            lock.readLock().lock();
            if (session != null) {
                session.sendInt(id);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /** Closes the session; a later initSession starts a new one. */
    public static void closeTunnel(int type) {
        try {
            lock.writeLock().lock();
            if (session != null) {
                // The session is closed and the reference cleared under the same write lock, so no
                // reader in this class can reach a closed session.
                session.closeTunnel(type);
                session = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns what queryState reports for the type, or -1 when there is no session. The finally
     * block still releases the lock on the early return.
     */
    public static long queryDelay(int type) {
        try {
            lock.writeLock().lock();
            if (session != null) {
                return session.queryState(type);
            }
        } finally {
            lock.writeLock().unlock();
        }
        return -1;
    }

    public static void sendBytes(int tunnelId, byte[] bytes) {
        if (bytes == null || bytes.length == 0 || bytes.length >= 400000) {
            return;
        }

        try {
            lock.readLock().lock();
            if (session != null) {
                session.sendBytes(tunnelId, bytes);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    // Text size is estimated as two bytes per char.
    public static void sendText(int tunnelId, String text) {
        // For example, 199999 chars estimate to 399998 bytes and are sent, while 200000 chars
        // reach the 400000 limit and are dropped.
        if (text == null || text.length() == 0 || text.length() * 2 >= 400000) {
            return;
        }

        try {
            lock.readLock().lock();
            if (session != null) {
                session.sendString(tunnelId, text);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void handleCommand(JSONObject commandJSON) {
        // An empty object cannot carry a commandType, so it is rejected before any lock is taken.
        if (commandJSON == null || commandJSON.length() == 0) {
            return;
        }
        try {
            lock.readLock().lock();
            if (session != null) {
                // Parsing happens only when a session exists. An unknown or invalid command comes
                // back null and is skipped, and any exception from parsing or sending is logged,
                // not thrown.
                TunnelCommand command = CommandParser.parse(commandJSON);
                if (command != null) {
                    session.sendCommand(command);
                }
            }
        } catch (Exception e) {
            ALLog.e("UpTunnel", e);
        } finally {
            lock.readLock().unlock();
        }
    }
}
