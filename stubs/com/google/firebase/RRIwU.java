/*
 * Stand-in for Firebase's component types under their obfuscated names: OuzSX is the component
 * registrar interface that FirebaseComponentRegistrar implements; no member of it is called.
 */
package com.google.firebase;

public final class RRIwU {
    private RRIwU() {
    }

    public interface OuzSX {
    }
}
