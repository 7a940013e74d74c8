package com.lanrato.riversdk.process;

/**
 * {@link ProcessEvent}
 * The event a processer chain handles: where it was triggered (1 login, 2 user center) and who is
 * told, once, how the chain ended.
 */
public class ProcessEvent {

    public interface CompletionListener {
        void onComplete(int code);
    }

    public static class Params {
        private final int triggerPosition;

        public Params(int triggerPosition) {
            this.triggerPosition = triggerPosition;
        }

        public int getTriggerPosition() {
            return triggerPosition;
        }
    }

    private final Params params;
    private CompletionListener listener;

    public ProcessEvent(int triggerPosition, CompletionListener listener) {
        this.params = new Params(triggerPosition);
        this.listener = listener;
    }

    public Params getParams() {
        return params;
    }

    public void complete(int code) {
        CompletionListener l = listener;
        listener = null;
        if (l != null) {
            l.onComplete(code);
        }
    }
}
