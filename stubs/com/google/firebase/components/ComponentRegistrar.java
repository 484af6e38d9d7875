/*
 * Stand-in for Firebase's component registrar interface, which FirebaseComponentRegistrar
 * implements; no member of it is called.
 */
package com.google.firebase.components;

/**
 * Empty here; Firebase's declares getComponents().
 */
public interface ComponentRegistrar {
}
