package com.dormelio.registrarui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Stand-in for the licence and registration service, which can't be had here. It holds only the
 * members that Utility calls, and it always refuses: no check or edit passes, whatever key or
 * signature is given, and no key is a trial key.
 */
public class RegistrarUI {
  private RegistrarUI() {
  }

  public static boolean checkLicense(Frame frame, String signature, String applicationName, String applicationVersion, boolean expiringSoon) {
    return (false);
  }

  public static boolean checkRegistration(Frame frame, String signature, String applicationName, String applicationVersion, boolean mandatory) {
    return (false);
  }

  public static boolean checkRegistration(Frame frame, String signature, String applicationName, String applicationVersion, boolean mandatory,
          Component[] components) {
    return (false);
  }

  public static boolean editLicense(JFrame frame, String signature, String applicationName, String applicationVersion) {
    return (false);
  }

  public static boolean editRegistration(JFrame frame, String signature, String applicationName, String applicationVersion) {
    return (false);
  }

  public static boolean isTrialLicense(String signature) {
    return (false);
  }
}
