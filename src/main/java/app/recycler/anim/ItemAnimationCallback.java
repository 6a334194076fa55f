package app.recycler.anim;

import androidx.recyclerview.widget.RecyclerView;

import b.h.m.g0;

/**
 * Add and remove each come as a prepare step and a start step, and only the start step receives a
 * listener.
 */
public interface ItemAnimationCallback {

    void prepareAdd(RecyclerView.d0 holder);

    void startAdd(RecyclerView.d0 holder, g0 listener);

    void prepareRemove(RecyclerView.d0 holder);

    void startRemove(RecyclerView.d0 holder, g0 listener);
}
