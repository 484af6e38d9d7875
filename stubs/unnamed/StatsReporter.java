/*
 * Stand-in for the app's analytics reporter: each call writes one event, named after the call,
 * with its arguments as eb_key1, eb_key2, ... to Logcat; nothing else is kept or sent.
 */
package unnamed;

public final class StatsReporter {
    private StatsReporter() {
    }

    public static StatEvent event(String eventName) {
        return EventTracker.event(eventName);
    }

    private static void send(String eventName, Object... values) {
        StatEvent event = EventTracker.event(eventName);
        for (int i = 0; i < values.length; i++) {
            event.put("eb_key" + (i + 1), values[i]);
        }
        event.send();
    }

    // Home screen.
    public static void cameraClick() {
        send("cameraClick");
    }

    public static void editClick() {
        send("editClick");
    }

    public static void galleryClick() {
        send("galleryClick");
    }

    public static void collageClick() {
        send("collageClick");
    }

    public static void templateClick() {
        send("templateClick");
    }

    public static void bodyClick() {
        send("bodyClick");
    }

    public static void settingClick() {
        send("settingClick");
    }

    // Settings.
    public static void logContactUs() {
        send("logContactUs");
    }

    public static void logShutterSound(boolean on) {
        send("logShutterSound", on);
    }

    public static void logDefaultCamera(boolean isDefault) {
        send("logDefaultCamera", isDefault);
    }

    // Camera and its done screen.
    public static void logShare() {
        send("logShare");
    }

    public static void logEdit() {
        send("logEdit");
    }

    public static void logRetake(String from) {
        send("logRetake", from);
    }

    public static void reportCameraSwitch(String facing) {
        send("reportCameraSwitch", facing);
    }

    public static void reportCapture(String filter, String stickerId, int beautyLevel, String facing,
                                     String ratio, String flash, String timer) {
        send("reportCapture", filter, stickerId, beautyLevel, facing, ratio, flash, timer);
    }

    public static void reportConfirm() {
        send("reportConfirm");
    }

    public static void reportFlash(String mode) {
        send("reportFlash", mode);
    }

    public static void reportRatio(String ratio) {
        send("reportRatio", ratio);
    }

    // Photo viewer and gallery.
    public static void reportCameraClick() {
        send("reportCameraClick");
    }

    public static void reportShareClick() {
        send("reportShareClick");
    }

    public static void reportEditClick() {
        send("reportEditClick");
    }

    public static void reportDeleteClick() {
        send("reportDeleteClick");
    }

    // Photo editor.
    public static void recordBarEnter(String function) {
        send("recordBarEnter", function);
    }

    public static void recordBarExit(String function) {
        send("recordBarExit", function);
    }

    public static void recordFilterEnter() {
        send("recordFilterEnter");
    }

    public static void recordStickerEnter() {
        send("recordStickerEnter");
    }

    public static void recordBeautyEnter() {
        send("recordBeautyEnter");
    }

    public static void recordSaveClick() {
        send("recordSaveClick");
    }

    public static void reportAdjust(String item) {
        send("reportAdjust", item);
    }

    public static void reportBlur(String mode) {
        send("reportBlur", mode);
    }

    public static void reportBeauty(String item) {
        send("reportBeauty", item);
    }

    public static void reportPage(String page) {
        send("reportPage", page);
    }

    // One-time guides.
    public static void reportBeautyGuide(String item) {
        send("reportBeautyGuide", item);
    }

    public static void reportFilterGuide(String item) {
        send("reportFilterGuide", item);
    }

    public static void reportCameraFilterGuide() {
        send("reportCameraFilterGuide");
    }
}
