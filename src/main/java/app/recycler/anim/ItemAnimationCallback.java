/*
 * Defines the hooks an item animator calls to set up, then run, add and remove animations on a
 * RecyclerView holder, each start step taking an animation listener.
 */
package app.recycler.anim;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewPropertyAnimatorListener;

public interface ItemAnimationCallback {

    void prepareAdd(RecyclerView.ViewHolder holder);

    void startAdd(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

    void prepareRemove(RecyclerView.ViewHolder holder);

    void startRemove(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);
}
