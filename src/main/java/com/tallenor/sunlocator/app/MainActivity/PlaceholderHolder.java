/*
 * Declares an empty class with no fields or methods.
 */
package com.tallenor.sunlocator.app.MainActivity;

class PlaceholderHolder {

}
