/*
 * A single callback that receives a Boolean when a visit note load finishes.
 */
package centric.noteefied.com.centric.connectivity.callback;

public interface LoadVisitNoteListener {
    void onLoadVisitNoteDone(Boolean result);
}
