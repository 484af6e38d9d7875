/*
 * Stand-in for the stats SDK's upload request info, handed to NetworkCallback; no member of it
 * is used.
 */
package unnamed;

public class RequestInfo {
}
