/*
 * Defines the panel's action codes and a fixed set of Mode objects built once at class load, each
 * with an action code, a value and a unique id. Buttons with several states use an array whose
 * position equals each mode's value, so a stored setting indexes straight into it and getLevel
 * yields the same number for the drawable. Single-state buttons use one Mode with value 0.
 */
package unnamed;

/**
 * The camera panel's buttons and the modes each one steps through. A mode carries the action the
 * panel runs for it, its value (the stored setting for size, flash and timer, which is also its
 * index in the button's array) and the image level of the button's drawable.
 */
public class ButtonType {

    /**
     * Plain int codes, one per button; several Modes can share one, as the SIZE_MODE, FLASH and
     * TIMER entries do.
     */
    public static final int ACTION_CLOSE = 0;
    public static final int ACTION_SIZE_MODE = 1;
    public static final int ACTION_ROTATE_CAMERA = 2;
    public static final int ACTION_FLASH = 3;
    public static final int ACTION_TIMER = 4;
    public static final int ACTION_SETTING = 5;
    public static final int ACTION_FILTER = 6;
    public static final int ACTION_TAKE_PHOTO = 7;
    public static final int ACTION_ALBUM = 8;
    public static final int ACTION_BEAUTY = 9;
    public static final int ACTION_STICKER = 10;

    /**
     * Shared counter that each Mode constructor reads and increments.
     */
    private static int nextId = 0;

    public static class Mode {
        private final int id;
        private final int action;
        private final int value;

        Mode(int action, int value) {
            // Ids follow creation order: CLOSE gets 0, STICKER 7, SIZE_MODE 8 to 10, FLASH 11 to
            // 14, TIMER_OFF to TIMER_10S 15 to 18.
            this.id = nextId++;
            this.action = action;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public int getAction() {
            return action;
        }

        public int getValue() {
            return value;
        }

        /**
         * The drawable level that shows this mode: its value (0 for single-mode buttons).
         */
        public int getLevel() {
            return value;
        }
    }

    public static final Mode CLOSE = new Mode(ACTION_CLOSE, 0);
    public static final Mode ROTATE_CAMERA = new Mode(ACTION_ROTATE_CAMERA, 0);
    public static final Mode SETTING = new Mode(ACTION_SETTING, 0);
    public static final Mode FILTER = new Mode(ACTION_FILTER, 0);
    public static final Mode TAKE_PHOTO = new Mode(ACTION_TAKE_PHOTO, 0);
    public static final Mode ALBUM = new Mode(ACTION_ALBUM, 0);
    public static final Mode BEAUTY = new Mode(ACTION_BEAUTY, 0);
    public static final Mode STICKER = new Mode(ACTION_STICKER, 0);

    /** 3:4, 1:1 and full screen, as CameraSettings' size mode. */
    public static final Mode[] SIZE_MODE = {
            new Mode(ACTION_SIZE_MODE, 0),
            new Mode(ACTION_SIZE_MODE, 1),
            new Mode(ACTION_SIZE_MODE, 2)
    };

    /** Off, auto, on and torch, as CameraSettings.FlashModes. */
    public static final Mode[] FLASH = {
            new Mode(ACTION_FLASH, 0),
            new Mode(ACTION_FLASH, 1),
            new Mode(ACTION_FLASH, 2),
            new Mode(ACTION_FLASH, 3)
    };

    public static final Mode TIMER_OFF = new Mode(ACTION_TIMER, 0);
    public static final Mode TIMER_3S = new Mode(ACTION_TIMER, 1);
    public static final Mode TIMER_5S = new Mode(ACTION_TIMER, 2);
    public static final Mode TIMER_10S = new Mode(ACTION_TIMER, 3);

    /**
     * Holds the very objects of the TIMER_* constants, so a Mode taken from the array is == to the
     * named one.
     */
    public static final Mode[] TIMER = {TIMER_OFF, TIMER_3S, TIMER_5S, TIMER_10S};
}
