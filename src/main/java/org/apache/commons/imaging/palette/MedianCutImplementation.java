/*
 * Abstract median-cut step: subclasses cut a list once and return a boolean result.
 */
package org.apache.commons.imaging.palette;

import java.util.List;

import org.apache.commons.imaging.ImageWriteException;

public abstract class MedianCutImplementation {
  public abstract boolean performNextMedianCut(List data, boolean last) throws ImageWriteException;
}
