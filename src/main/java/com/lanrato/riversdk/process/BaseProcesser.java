package com.lanrato.riversdk.process;

import android.app.Activity;

/**
 * {@link BaseProcesser}
 * One step of a processer chain. onProcess returns 0 when the step passed, 2 when a dialog is open
 * and will call apply later, and any other code to stop the chain.
 */
public class BaseProcesser {
    protected Activity mActivity;
    /**
     * The event being processed, stored before onProcess so that a step's dialogs and their
     * callbacks can hand it on.
     */
    public ProcessEvent event;
    private final BaseProcesser next;

    public BaseProcesser(Activity activity, BaseProcesser next) {
        this.mActivity = activity;
        this.next = next;
    }

    public int process(ProcessEvent event) {
        this.event = event;
        return onProcess(event);
    }

    /**
     * Hands the event on to the next processer, or returns 0 at the end of the chain.
     */
    public int onProcess(ProcessEvent event) {
        return next != null ? next.process(event) : 0;
    }

    /**
     * Called when a pending step has its answer: 0 resumes the chain with the next processer, any
     * other code stops it. The event completes unless a later step is pending again.
     */
    public void apply(ProcessEvent event, int code) {
        if (code == 0 && next != null) {
            code = next.process(event);
        }
        if (code != 2) {
            event.complete(code);
        }
    }
}
