package com.lorsalin.video.utils;

import android.app.Dialog;

import java.util.ArrayDeque;

/**
 * Queue of app dialogs that must not stack: one managed dialog is up at a time, the next queued
 * one comes when it is dismissed. Dialogs report their own showing through {@link #onDialogShown()}
 * (advance the queue) or {@link #dismissAll()} (this one replaces every managed dialog).
 * Main thread only.
 */
public final class DialogManager {
    public static final DialogManager instance = new DialogManager();

    public static DialogManager getInstance() {
        return instance;
    }

    private final ArrayDeque<Dialog> pending = new ArrayDeque<>();
    private Dialog current;
    /** current.show() was called by the queue and its on-show hook has not run yet. */
    private boolean awaitingShow;

    private DialogManager() {
    }

    /** Shows the dialog now when no managed dialog is up, otherwise after those queued before it. */
    public void enqueue(Dialog dialog) {
        pending.add(dialog);
        advance();
    }

    /** On-show hook: the dialog is up; the queue moves on when no managed dialog is showing. */
    public void onDialogShown() {
        awaitingShow = false;
        advance();
    }

    /** On-show hook of a dialog that replaces all others: queued ones are dropped, the managed one closes. */
    public void dismissAll() {
        boolean selfShown = awaitingShow;
        awaitingShow = false;
        pending.clear();
        Dialog d = current;
        if (d != null && !selfShown) {
            current = null;
            d.dismiss();
        }
    }

    private void advance() {
        if (current != null && current.isShowing()) return;
        Dialog d = pending.poll();
        current = d;
        if (d == null) return;
        d.setOnDismissListener(di -> {
            if (current == d) {
                current = null;
                advance();
            }
        });
        awaitingShow = true;
        d.show();
    }
}
