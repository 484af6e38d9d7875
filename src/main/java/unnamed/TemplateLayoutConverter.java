/*
 * Converts a template package's layout metrics into a CollageTemplate, with one fractional cell
 * per photo.
 */
package unnamed;

import com.velvoro.module.collage.bean.CollageTemplate;
import com.velvoro.module.template.bean.TemplatePackageDataBean;

/**
 * Turns a template package's cells into a collage layout.
 */
public class TemplateLayoutConverter {

    /**
     * One cell per photo from the package's scale factors (left, top, right, bottom fractions),
     * each shrunk by the package's offset (template pixels); named by the package id. Null when
     * the bean has no package or its numbers do not make a cell per photo.
     */
    public static CollageTemplate convert(TemplatePackageDataBean bean) {
        if (bean == null || bean.packageData == null) {
            return null;
        }
        LayoutMetrics metrics = bean.packageData;
        int count = metrics.getPictureCount();
        Double[] factors = metrics.getScaleFactors();
        // Four factors are needed per photo, and width and height must be positive because they
        // divide the offset below.
        if (count <= 0 || factors == null || factors.length != count * 4
                || metrics.getWidth() <= 0 || metrics.getHeight() <= 0) {
            return null;
        }
        // The offset is in template pixels, so it is divided by width and by height to become a
        // fraction on each axis. For example, offset 10 on a 1000 by 500 template gives insets
        // 0.01 and 0.02, which turn the factors 0, 0, 0.5, 1 into the cell 0.01, 0.02, 0.49, 0.98.
        float insetX = metrics.getOffset() / (float) metrics.getWidth();
        float insetY = metrics.getOffset() / (float) metrics.getHeight();
        float[][] cells = new float[count][];
        for (int i = 0; i < count; i++) {
            cells[i] = new float[]{
                    factors[i * 4].floatValue() + insetX,
                    factors[i * 4 + 1].floatValue() + insetY,
                    factors[i * 4 + 2].floatValue() - insetX,
                    factors[i * 4 + 3].floatValue() - insetY};
        }
        return new CollageTemplate(bean.packageId, cells);
    }
}
