/*
 * Looks up About-dialog text in the aboutDialogMessages resource bundle; a missing key comes back
 * wrapped, for example "!about.build_label!", instead of throwing an exception.
 */
package ca.solleria.coordinateConverter.controller;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class AboutMessages {

  private static final ResourceBundle bundle = 
    ResourceBundle.getBundle("ca.solleria.coordinateConverter.ui.aboutDialogMessages");
  
  public static String getMessage(String key) {
    try {
      return bundle.getString(key);
    }
    catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
