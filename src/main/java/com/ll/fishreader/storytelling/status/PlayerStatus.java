package com.ll.fishreader.storytelling.status;

/**
 * State of the read-aloud player as the UI shows it; active while a book is loaded.
 */
public enum PlayerStatus {
    PREPARING(true), PLAYING(true), PAUSED(true), ERROR(false);

    private final boolean active;

    PlayerStatus(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Whoever keeps a PlayerStatus and answers whether playback is active.
     */
    public interface Host {
        boolean isStateActive();
    }
}
