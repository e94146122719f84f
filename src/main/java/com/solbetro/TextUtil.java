package com.solbetro;

import java.util.Vector;

/**
 * String and array helpers. CLDC has no regular expressions, so the splits are plain substring
 * splits that keep empty pieces.
 */
public final class TextUtil
{
  // Split text at every sep, keeping empty pieces: "a||b" gives {"a", "", "b"}
  public static String[] split(String text, String sep)
  {
    Vector parts = new Vector();
    int start = 0;
    int end;
    while ((end = text.indexOf(sep, start)) >= 0)
    {
      parts.addElement(text.substring(start, end));
      start = end + sep.length();
    }
    parts.addElement(text.substring(start));

    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  } // split()

  // Set every element of a to v
  public static void fill(int[] a, int v)
  {
    for (int i = 0; i < a.length; i++) a[i] = v;
  } // fill()

  // Table with rows split at "|" and columns at "~"
  public static String[][] parseTable(String s)
  {
    return parseTable(s, "|", "~");
  } // parseTable()

  // Table of strings; a leading row separator opens row 0, empty columns stay ""
  public static String[][] parseTable(String s, String rowSep, String colSep)
  {
    String[] rows = split(skipLeading(s, rowSep), rowSep);
    String[][] table = new String[rows.length][];
    for (int i = 0; i < rows.length; i++) table[i] = split(rows[i], colSep);
    return table;
  } // parseTable()

  // Jagged table of ints; a leading row separator opens row 0: "#0%2#6%7" gives {{0,2},{6,7}}
  public static int[][] parseIntTable(String s, String rowSep, String colSep)
  {
    String[] rows = split(skipLeading(s, rowSep), rowSep);
    int[][] table = new int[rows.length][];
    for (int i = 0; i < rows.length; i++) table[i] = parseInts(rows[i], colSep);
    return table;
  } // parseIntTable()

  // Ints split at sep: "10%14" gives {10, 14}
  public static int[] parseInts(String s, String sep)
  {
    String[] parts = split(s, sep);
    int[] values = new int[parts.length];
    for (int i = 0; i < parts.length; i++) values[i] = Integer.parseInt(parts[i]);
    return values;
  } // parseInts()

  // Drop one leading separator
  private static String skipLeading(String s, String sep)
  {
    return s.startsWith(sep) ? s.substring(sep.length()) : s;
  } // skipLeading()

} // class TextUtil
