/*
 * Everything but the sound is fixed at construction. soundId starts null and may be set or cleared
 * later through setSoundId.
 */
package com.mg.cc2d;

/** What an alarm or push notification shows: name, icons, notify id and optional sound. */
public class AlarmInfo {
    private final String name;
    private final int smallIconId;
    private final int largeIconId;
    private final int notifyId;
    /**
     * Null means no sound; the boxed type keeps that apart from any resource id.
     */
    private Integer soundId;

    public AlarmInfo(String name, int smallIconId, int largeIconId, int notifyId) {
        this.name = name;
        this.smallIconId = smallIconId;
        this.largeIconId = largeIconId;
        this.notifyId = notifyId;
    }

    public String getName() {
        return name;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    public int getLargeIconId() {
        return largeIconId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public Integer getSoundId() {
        return soundId;
    }

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }
}
