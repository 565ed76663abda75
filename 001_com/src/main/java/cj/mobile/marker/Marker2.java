/*
 * Declares an empty interface that acts only as a type marker.
 */
package cj.mobile.marker;

public interface Marker2 {
}
