package com.solbetro;

import javax.microedition.lcdui.Canvas;

/**
 * Turns a MIDP key code and its game action into the game's key codes: 12 right, 13 left, 14 up,
 * 15 down, 16 select, 17 nothing, 18 and 19 the left and right soft keys (-6, -7), 0-9 digits.
 * Only the five direction and fire actions count: MicroEmulator reports GAME_A..D for digits 1, 3,
 * 7 and 9, and those must stay digits.
 */
public final class KeyMapper
{
  // Game action first, then the digit (every screen except the window quiz)
  public static int mapKey(int keyCode, int gameAction)
  {
    int key = mapAction(gameAction);
    if (key == 17) key = mapDigit(keyCode);
    return key;
  } // mapKey()

  // Digit first, then the game action (the window quiz answers with digits)
  public static int mapAlternateKey(int keyCode, int gameAction)
  {
    int key = mapDigit(keyCode);
    if (key == 17) key = mapAction(gameAction);
    return key;
  } // mapAlternateKey()

  // Direction and fire actions; 17 for any other action
  private static int mapAction(int gameAction)
  {
    switch (gameAction)
    {
      case Canvas.RIGHT: return 12;
      case Canvas.LEFT:  return 13;
      case Canvas.UP:    return 14;
      case Canvas.DOWN:  return 15;
      case Canvas.FIRE:  return 16;
    }
    return 17;
  } // mapAction()

  // Digit keys and soft keys; 17 for any other key
  private static int mapDigit(int keyCode)
  {
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) return keyCode - Canvas.KEY_NUM0;
    if (keyCode == -6) return 18;
    if (keyCode == -7) return 19;
    return 17;
  } // mapDigit()

} // class KeyMapper
