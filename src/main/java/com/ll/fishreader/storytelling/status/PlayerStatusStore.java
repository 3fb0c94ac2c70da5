package com.ll.fishreader.storytelling.status;

/**
 * Holds the player status of a host; no status (null) means nothing is playing.
 */
public class PlayerStatusStore {
    private final PlayerStatus.Host host;
    private volatile PlayerStatus status;

    public PlayerStatusStore(PlayerStatus.Host host) {
        this.host = host;
    }

    public void setStatus(PlayerStatus status) {
        this.status = status;
    }

    public PlayerStatus getStatus() {
        return status;
    }

    public boolean isActive() {
        PlayerStatus current = status;
        return current != null && current.isActive();
    }
}
