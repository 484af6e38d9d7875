/*
 * Declares an empty final class that implements the Firebase ComponentRegistrar interface.
 */
package unnamed;

public final class FirebaseComponentRegistrar implements com.google.firebase.components.ComponentRegistrar {}
