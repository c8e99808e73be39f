/*
 * Declares an empty abstract type with no members or behavior.
 */
package com.imagepicker;

public abstract class ImagePickerTheme {}
