/*
 * Provides the shared base for one detection rule: a subclass implements discern to inspect a
 * location and return a result, and uses fillResult to stamp it as a hit. Each instance carries
 * the code and discernType it was built with, so every hit it reports uses those two values. A
 * running flag makes start and stop idempotent, so onStart and onStop run only on a real state
 * change.
 */
package com.amap.location.sdk.discern;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.support.app.IModule;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.type.location.Location;

public abstract class AbstractDiscern implements IModule
{
    /**
     * Stored for subclasses; nothing in this class posts to it.
     */
    public AmapLooper looper;

    /**
     * Result code written into every hit, so a non-zero value marks the result as a hit for the
     * caller.
     */
    public int code;

    public int discernType;

    public boolean running;

    public AbstractDiscern(AmapLooper looper, int code, int discernType)
    {
        this.looper = looper;
        this.code = code;
        this.discernType = discernType;
    }

    public abstract VALocationResult discern(Location location);

    public void fillResult(VALocationResult result, int confidence, String msg)
    {
        // Only confidence and msg vary per call; code and type always come from the constructor,
        // so one instance cannot report different codes.
        result.code = this.code;
        result.discernType = this.discernType;
        result.confidence = confidence;
        result.msg = msg;
    }

    @Override
    public void init()
    {
    }

    @Override
    public boolean isRunning()
    {
        return this.running;
    }

    public abstract void onStart();

    public abstract void onStop();

    @Override
    public void release()
    {
    }

    // Stops this discern once its running time is over
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            AbstractDiscern.this.stop();
            ALLog.i("VALocationDiscern","duration stop");
        }
    };

    @Override
    public void start()
    {
        try
        {
            // A second start while running skips onStart, so subclasses never see it twice in a
            // row.
            if (!this.running)
            {
                onStart();
            }
            // Reached only when onStart returns normally; if it throws, running stays false and a
            // later start retries onStart.
            this.running = true;
            return;
        }
        catch (Exception e)
        {
            ALLog.d(e);
            return;
        }

    }

    @Override
    public void stop()
    {
        try
        {
            // Same guard as start: onStop runs only after a successful start, and an exception
            // leaves running true.
            if (this.running)
            {
                onStop();
            }
            this.running = false;
            return;
        }
        catch (Exception e)
        {
            ALLog.d(e);
            return;
        }

    }
}
