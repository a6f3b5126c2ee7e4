/*
 * Fixed tables for media handling: two nine-entry integer arrays, the scene and people label sets,
 * and the accepted image extensions.
 */
package ca.galdanex.camera;

import java.util.Arrays;
import java.util.List;

public final class MediaConstants {
  public static final int[] scaleSteps = {4, 4, 4, 8, 8, 8, 8, 8, 4};
  public static final int[] scaleLimits = {-1, 6, 6, 8, 8, 8, 8, 8, 6};
  public static final String[] sceneLabels = {"NotScenic", "BeScenic", "NotScenicNotSure",
    "ScenicNotSure", "ScenicNotCare"};
  public static final String[] peopleLabels = {"NoPeople", "People", "PeopleNotcare"};
  /**
   * Only lower-case "jpg" and "jpeg" appear here, and the list from Arrays.asList cannot grow.
   */
  public static final List imageExtensions = Arrays.asList("jpg", "jpeg");
  /**
   * Not final: VideoUploadTask overwrites it with the extension of the picked video file.
   */
  public static String videoExtension = "mp4";
}
