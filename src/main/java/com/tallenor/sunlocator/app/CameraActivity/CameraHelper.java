/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tallenor.sunlocator.app.CameraActivity;

class CameraHelper {
}
