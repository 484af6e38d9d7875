/*
 * Part of the stand-in for the maker's servers (see StandInServer): answers a data-tree request
 * from the catalogue file.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue file holds "packages" (packageName -> {"code", "extras"}: the event of an item
 * that offers the package) and "trees" (nodes with optional "id", "name", "type", "order",
 * "extras", "package" and "children"). A request for an id gets the node with that id and its
 * subtree, each "package" turned into the item's "event", whose extras' "{package}",
 * "{download}" and "{image}" become the package name, this server's download URL of the package
 * and its image URL.
 */
final class Catalogue {
    private final Map<String, Object> packages;
    private final List<Object> trees;

    @SuppressWarnings("unchecked")
    Catalogue(File file) throws IOException {
        Map<String, Object> json = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        packages = (Map<String, Object>) json.get("packages");
        trees = (List<Object>) json.get("trees");
    }

    /**
     * The subtree of the node with this id, with URLs under baseUrl, or null if no node has it.
     */
    Map<String, Object> subtree(long id, String baseUrl) {
        Map<String, Object> node = find(trees, id);
        return node == null ? null : expand(node, baseUrl);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(List<Object> nodes, long id) {
        if (nodes == null) {
            return null;
        }
        for (Object o : nodes) {
            Map<String, Object> node = (Map<String, Object>) o;
            Object nodeId = node.get("id");
            if (nodeId instanceof Number && ((Number) nodeId).longValue() == id) {
                return node;
            }
            Map<String, Object> found = find((List<Object>) node.get("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> expand(Map<String, Object> node, String baseUrl) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[]{"id", "name", "type", "order", "extras"}) {
            if (node.containsKey(key)) {
                out.put(key, node.get(key));
            }
        }
        String packageName = (String) node.get("package");
        if (packageName != null) {
            Map<String, Object> offer = (Map<String, Object>) packages.get(packageName);
            if (offer == null) {
                throw new IllegalStateException("catalogue names an unknown package " + packageName);
            }
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("code", offer.get("code"));
            event.put("extras", fill(offer.get("extras"), packageName, baseUrl));
            out.put("event", event);
        }
        List<Object> children = (List<Object>) node.get("children");
        if (children != null) {
            List<Object> expanded = new ArrayList<>();
            for (Object child : children) {
                expanded.add(expand((Map<String, Object>) child, baseUrl));
            }
            out.put("children", expanded);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object fill(Object value, String packageName, String baseUrl) {
        if (value instanceof String) {
            return ((String) value).replace("{package}", packageName)
                    .replace("{download}", baseUrl + "/package/" + packageName)
                    .replace("{image}", baseUrl + "/image/" + packageName + ".png");
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                out.put(entry.getKey(), fill(entry.getValue(), packageName, baseUrl));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                out.add(fill(item, packageName, baseUrl));
            }
            return out;
        }
        return value;
    }
}
