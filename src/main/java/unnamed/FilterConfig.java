/*
 * Reads a filter package's string arrays and turns them into PluginFilter objects, icon ids and
 * preview ids. isValid accepts a package only when every named filter yields a parsable matrix and
 * an icon, so one bad entry rejects the whole package.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded filter package. Its filters are three string-arrays of one length:
 * {@code filter_names} (shown names), {@code filter_icons} (drawable names) and
 * {@code filter_matrices} (20 comma-separated numbers each, see PluginFilter). Its string-array
 * {@code previews} names two drawables per filter, the photo before and after.
 */
public class FilterConfig extends ZipPluginContext {

    public FilterConfig(String path) {
        super(path);
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        int count = getStringArray("filter_names").length;
        // Example: 3 names and 3 matrices of which one has 19 numbers give 2 filters, so the
        // package is invalid; 0 names is invalid too.
        return count > 0 && getFilters().size() == count && getFilterIconIds().size() == count;
    }

    /**
     * The filters in the package's order; a filter whose matrix is not 20 numbers is left out.
     */
    public List<PluginFilter> getFilters() {
        String[] names = getStringArray("filter_names");
        String[] matrices = getStringArray("filter_matrices");
        List<PluginFilter> filters = new ArrayList<>();
        // Stops at the shorter array, so extra names or matrices are dropped.
        for (int i = 0; i < names.length && i < matrices.length; i++) {
            float[] matrix = parseMatrix(matrices[i]);
            if (matrix != null) {
                filters.add(new PluginFilter(names[i], matrix));
            }
        }
        return filters;
    }

    public List<Integer> getFilterIconIds() {
        return listDrawables("filter_icons");
    }

    public List<Integer> getPreviewResIds() {
        return listDrawables("previews");
    }

    private static float[] parseMatrix(String text) {
        String[] parts = text.split(",");
        // Any count but 20 rejects the whole matrix.
        if (parts.length != 20) {
            return null;
        }
        float[] matrix = new float[20];
        try {
            for (int i = 0; i < 20; i++) {
                // trim allows spaces after the commas; one non-number makes the whole matrix null
                // rather than partly filled.
                matrix[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return matrix;
    }
}
