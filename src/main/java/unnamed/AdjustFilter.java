/*
 * Holds the editor's five adjustment values as plain ints on a GPUImageFilter. The setters only
 * store what they are given and clamp nothing, and isAdjusted compares the values against their
 * neutral points to tell whether the user changed anything.
 */
package unnamed;

import com.library.gpuimage.GPUImageFilter;

/**
 * The editor's adjustments, each on the adjust bar's 0-100 scale: brightness, contrast and
 * saturation leave the photo unchanged at 50, sharpness and faint (fade) at 0.
 */
public class AdjustFilter extends GPUImageFilter {

    public static final int NEUTRAL = 50;

    private int brightness = NEUTRAL;
    private int contrast = NEUTRAL;
    private int saturation = NEUTRAL;
    /**
     * Starts at 0, its neutral value, through Java's default for int fields; faint does the same.
     */
    private int sharpness;
    private int faint;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getFaint() {
        return faint;
    }

    public void setFaint(int faint) {
        this.faint = faint;
    }

    /**
     * True when any value differs from the one that leaves the photo unchanged.
     */
    public boolean isAdjusted() {
        // Example: brightness 50, contrast 50, saturation 50, sharpness 0 and faint 1 gives true;
        // only all five at neutral gives false.
        return brightness != NEUTRAL || contrast != NEUTRAL || saturation != NEUTRAL
                || sharpness != 0 || faint != 0;
    }
}
