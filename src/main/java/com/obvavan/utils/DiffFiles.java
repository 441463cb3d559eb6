package com.obvavan.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiffFiles {
  /**
   * Shared by every method. Each loading method clears both before filling them, and
   * diffPropertiesLoaded reports whatever they last held.
   */
  static Properties propsFile1 = new Properties();

  static Properties propsFile2 = new Properties();

  /**
   * Will use the file.properties specified and return the difference file name
   *
   * @param file1
   *          file1 to use
   * @param file2
   *          file2 to use
   * @param dirDiff
   *          Where to write the difference file
   * @param bShowEqual
   *          if you want to include in the diffFile the properties present in
   *          both files and equal
   * @return the difference file
   */
  public static File diffProperties(String file1, String file2,
      String dirDiff, boolean bShowEqual) {

    File retVal = null;

    // Cleared so that keys from an earlier call do not leak into this comparison.
    propsFile1.clear();
    propsFile2.clear();

    FileInputStream fis1 = null;
    FileInputStream fis2 = null;

    try {
        // If either file cannot be opened or read, the error is printed and the comparison goes on
        // with what was loaded. If fis1 fails, file2 is never opened. A missing file2 makes every
        // key of file1 show as present only in file1.
        fis1 = new FileInputStream(file1);
        fis2 = new FileInputStream(file2);
        // Properties.load(InputStream) reads the stream as ISO 8859-1.
        propsFile1.load(fis1);
        propsFile2.load(fis2);

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != fis1) {
        try {
          fis1.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (null != fis2) {
        try {
          fis2.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Hashtable enumeration order is not file order, so report entries appear in no fixed order.
    Enumeration<Object> keys1 = propsFile1.keys();
    Enumeration<Object> keys2 = propsFile2.keys();

    // Write the different lines into RandomAccessFile objects
    String fName1 = file1;
    String fName2 = file2;

    RandomAccessFile myFile = null;

    // We retrieve the filename if a path is present inside

    if (file1.lastIndexOf(File.separator) > 0) {
      fName1 = file1.substring(file1.lastIndexOf(File.separator) + 1);
    }
    if (file2.lastIndexOf(File.separator) > 0) {
      fName2 = file2.substring(file2.lastIndexOf(File.separator) + 1);
    }
    retVal = new File(dirDiff, fName1 + "_vs_" + fName2);

    // If the resulting file already exists, we destroy it
    if (retVal.exists()) {
      retVal.delete();
    }

    try {
      myFile = new RandomAccessFile(retVal, "rw");
      // writeBytes keeps only the low 8 bits of each char, so text outside ISO 8859-1 is altered.
      myFile.writeBytes("Difference between files :" + file1 + " and "
          + file2 + "\n");
      StringBuilder sbPres1 = new StringBuilder();
      StringBuilder sbPres2 = new StringBuilder();
      StringBuilder sbDiff = new StringBuilder();
      StringBuilder sbEqu = new StringBuilder();
      // First we check the keys for the first file
      while (keys1.hasMoreElements()) {
        String keyPro1 = (String) keys1.nextElement();
        if (!propsFile2.containsKey(keyPro1)) {
          sbPres1.append(keyPro1).append(" = ").append(propsFile1.get(keyPro1))
              .append("\n");
        } else {
          // we also have to check if the two properties are different
          if (!(propsFile1.get(keyPro1).equals(propsFile2.get(keyPro1)))) {
            sbDiff.append("file1:" + keyPro1).append(" = ")
                .append(propsFile1.get(keyPro1)).append(" \n").append(
                "file2:" + keyPro1).append(" = ")
                .append(propsFile2.get(keyPro1)).append("\n\n");
          } else {
            if (bShowEqual) {
              sbEqu.append(keyPro1).append(" = ")
                  .append(propsFile1.get(keyPro1)).append("\n");
            }
          }
        }
      }

      // Then for the second file
      while (keys2.hasMoreElements()) {
        String keyPro2 = (String) keys2.nextElement();
        if (!propsFile1.containsKey(keyPro2)) {
          sbPres2.append(keyPro2).append(" = ").append(propsFile2.get(keyPro2))
              .append("\n");
        }
      }

      // Now we prepare the result file contents
      if (sbPres1.toString().length() > 5) {
        myFile.writeBytes("\n\nPresent in File1 :" + file1
            + " and absent in file2 " + file2 + ":\n");
        myFile.writeBytes("DEB-PRES_FILE1\n");
        myFile.writeBytes(sbPres1.toString());
        myFile.writeBytes("FIN-PRES_FILE1\n");
      }

      if (sbPres2.toString().length() > 5) {
        myFile.writeBytes("\n\nPresent in File2 :" + file2
            + " and absent in file1 " + file1 + ":\n");
        myFile.writeBytes("DEB-PRES_FILE2\n");
        myFile.writeBytes(sbPres2.toString());
        myFile.writeBytes("FIN-PRES_FILE2\n");
      }
      if (sbDiff.toString().length() > 5) {
        myFile.writeBytes("\n\nDifferent in File1 :" + file1 + " and in file2 "
            + file2 + ":\n\n");
        myFile.writeBytes("DEB-DIFF_FILE1_2\n");
        myFile.writeBytes(sbDiff.toString());
        myFile.writeBytes("FIN-DIFF_FILE1_2\n");
      }
      if (bShowEqual) {
        if (sbEqu.toString().length() > 5) {
          myFile.writeBytes("\n\nEqual in File1 :" + file1 + " and in File2 "
              + file2 + ":\n");
          myFile.writeBytes("DEB-EQU_FILE1_2\n");
          myFile.writeBytes(sbEqu.toString());
          myFile.writeBytes("FIN-EQU_FILE1_2\n");
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != myFile) {
        try {
          myFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return retVal;

  } // End of diffProperties

  /**
   * Compares lines as a set, not in order. Each line is keyed by its text with separators and
   * whitespace removed. Moved lines, and lines differing only in spacing, therefore count as
   * equal, and of several lines with the same key only the last is kept. When sIgnore is given,
   * lines matching it and lines under 2 characters are dropped.
   */
  public static File diffTextFileLineByLine(String file1, String file2,
      String dirDiff, String sIgnore, boolean bShowEqual) {
    RandomAccessFile myFile = null;
    Pattern pattern = null;
    boolean bWithout = false;

    if (null != sIgnore) {
      // find() matches anywhere in the line, so the pattern must be anchored to test only the
      // start, as the one in main is.
      pattern = Pattern.compile(sIgnore);
      bWithout = true;
    }
    RandomAccessFile file1Ra = null;
    RandomAccessFile file2Ra = null;
    propsFile1.clear();
    propsFile2.clear();
    try {
      file1Ra = new RandomAccessFile(new File(file1), "r");
      file2Ra = new RandomAccessFile(new File(file2), "r");
      String strLine = "";
      if (bWithout) {
        // readLine turns each byte into one char without charset decoding and drops the line
        // terminator.
        while ((strLine = file1Ra.readLine()) != null) {
          // If the line contains only 1 char, we will continue too ...
          if (strLine.length() < 2) {
            continue;
          }
          Matcher matcher = pattern.matcher(strLine);
          if (matcher.find()) {
            // If an ignore regexp is specified we check if the current string
            // matches this rule ...
            continue;
          }
          String strLineWithOutSpaces = strLine
              .replaceAll("[=\\s,;]", "");
          // Example: "a = 1;" becomes key "a1", with the raw line kept as the value.
          propsFile1.put(strLineWithOutSpaces, strLine);
        } // End of While

        while ((strLine = file2Ra.readLine()) != null) {
          // If the line contains only 1 char, we will continue too ...
          if (strLine.length() < 2) {
            continue;
          }
          Matcher matcher = pattern.matcher(strLine);
          if (matcher.find()) {
            // If an ignore regexp is specified we check if the current string
            // matches this rule ...
            continue;
          }
          String strLineWithOutSpaces = strLine
              .replaceAll("[=\\s,;]", "");
          propsFile2.put(strLineWithOutSpaces, strLine);
        } // End of While

      } else {

        while ((strLine = file1Ra.readLine()) != null) {

          // To get off the spaces and separators
          String strLineWithOutSpaces = strLine
              .replaceAll("[=\\s,;]", "");
          propsFile1.put(strLineWithOutSpaces, strLine);
        } // End of While

        while ((strLine = file2Ra.readLine()) != null) {
          // To get off the spaces and separators
          String strLineWithOutSpaces = strLine
              .replaceAll("[=\\s,;]", "");
          propsFile2.put(strLineWithOutSpaces, strLine);
        } // End of While
      } // End of If bWithout
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (null != myFile) {
          myFile.close();
        }
        if (null != file1Ra) {
          file1Ra.close();
        }
        if (null != file2Ra) {
          file2Ra.close();
        }

      } catch (IOException e) {
        e.printStackTrace();
      }

    }
    // Pairing must run after both files are loaded and before the report, which reads the remapped
    // propsFile2.
    optimizeProperties();
    return diffPropertiesLoaded(file1, file2, dirDiff, bShowEqual);
  }

  /**
   * Pairs each file1 line that has no equal key in file2 with the unpaired file2 line whose text
   * shares the longest prefix up to a separator. That file2 line is then filed under the file1
   * key, so diffPropertiesLoaded reports the two as one changed line instead of two missing ones.
   * Example: "timeout = 30" and "timeout = 45" have keys "timeout30" and "timeout45", but they
   * share "timeout = " (10 chars), so they get paired.
   */
  private static void optimizeProperties() {

    Enumeration<Object> keys1 = propsFile1.keys();
    Enumeration<Object> keys2 = propsFile2.keys();
    while (keys1.hasMoreElements()) {
      String keyProp1 = (String) keys1.nextElement();
      if (!propsFile2.containsKey(keyProp1)) {
        // We have to find the nearest from file2
        String sValeur1 = (String) propsFile1.get(keyProp1);
        // The enumeration is taken anew for each file1 key, because the remapping below changes
        // propsFile2 between searches.
        keys2 = propsFile2.keys();
        String strFound = "";
        String strKeyFound = "";
        int nbChar = 0;
        while (keys2.hasMoreElements()) {

          String keyProp2 = (String) keys2.nextElement();
          // Only file2 lines without a counterpart in file1 are candidates. A line already moved
          // under a file1 key fails this test, so each file2 line is paired at most once.
          if (!propsFile1.containsKey(keyProp2)) {
            // We check the nb of common chars from the file2
            String sValeur2 = (String) propsFile2.get(keyProp2);
            int nbCommunChar = nbCommunChar(sValeur1, sValeur2);
            // Strictly greater keeps the first best candidate met, so Hashtable order decides
            // ties.
            if (nbCommunChar > nbChar) {
              nbChar = nbCommunChar;
              strFound = sValeur2;
              strKeyFound = keyProp2;
            } // End of If nbCommunChar>nbChar
          }// End of If !propsFile1.containsKey(String)keyProp2
        } // End of While
        // A value of 1 means no separator was found in the common prefix, so nothing is paired.
        if (nbChar > 1) {
          // If still interesting ...
          int nbCars = nbChar;
          // we check the previous char is not a part of the value previous
          // char is equal to space or = or ...
          String strc = sValeur1.substring(nbCars - 1, nbCars);
          if ((strc.equalsIgnoreCase(" "))
              || (strc.equalsIgnoreCase("="))
              || (strc.equalsIgnoreCase(":"))) {

            // We build the properties if it is OK

            // We remove the strFound key
            propsFile2.remove(strKeyFound);
            // And we put it under a new key
            propsFile2.put(keyProp1, strFound);
          } // End of if strc.equalsIgnoreCase(" ")
        } // End of if nbChar > 1
      } // End of If !propsFile2.containsKey(keyProp1)
    } // End of While hasMoreElements(Keys1)
  }

  /**
   * Returns the length of the common prefix of both strings, cut back to just after its last
   * space, colon or equals sign. It returns 1 when that prefix holds none of them past position 0.
   * Example: "name = foo" and "name = bar" share "name = ", whose last space is at index 6, so the
   * result is 7. The comparison is case-sensitive.
   */
  private static int nbCommunChar(String nearest, String name) {
    boolean bAgain = true;
    // Minimum size
    int roof = 1;
    int nbSpaces = 0;
    String[] sTo = {" ", ":", "="};
    // regionMatches fails once roof passes the end of either string, so the loop stops at the
    // shorter length. After the decrement, roof is the common prefix length, or 0 when the first
    // characters differ.
    while (bAgain && nearest.regionMatches(false, 0, name, 0, roof)) {
      roof++;
    }
    roof--;
    String sub = nearest.substring(0, roof);
    for (int ii = 0; ii < sTo.length; ii++) {
      int ii2 = sub.lastIndexOf(sTo[ii]);
      // This starts from 0 and needs a strictly greater index, so a separator at index 0 counts as
      // none found.
      if (ii2 > nbSpaces) {
        nbSpaces = ii2;
      }
    }
    return nbSpaces + 1;
  }

  /**
   * Will use the Properties object loaded before ...
   *
   * @return the difference file
   */
  public static File diffPropertiesLoaded(String file1, String file2,
      String dirDiff, boolean bShowEqual) {

    // Reads propsFile1 and propsFile2 as the last loading call left them and does not clear them.
    File retVal = null;
    Enumeration<Object> keys1 = propsFile1.keys();
    Enumeration<Object> keys2 = propsFile2.keys();

    // Write the different lines into RandomAccessFile objects
    String fName1 = file1;
    String fName2 = file2;

    RandomAccessFile myFile = null;

    // We retrieve the filename if a path is present inside
    if (file1.lastIndexOf(File.separator) > 0) {
      fName1 = file1.substring(file1.lastIndexOf(File.separator) + 1);
    }
    if (file2.lastIndexOf(File.separator) > 0) {
      fName2 = file2.substring(file2.lastIndexOf(File.separator) + 1);
    }
    retVal = new File(dirDiff, fName1 + "_vs_" + fName2);

    // If the resulting file already exists, we destroy it
    if (retVal.exists()) {
      retVal.delete();
    }

    try {
      myFile = new RandomAccessFile(retVal, "rw");
      myFile.writeBytes("Difference, line by line, between files :" + file1
          + " and " + file2 + "\n");
      StringBuilder sbPres1 = new StringBuilder();
      StringBuilder sbPres2 = new StringBuilder();
      StringBuilder sbDiff = new StringBuilder();
      StringBuilder sbEqu = new StringBuilder();
      // First we check the keys for the first file
      while (keys1.hasMoreElements()) {
        String keyPro1 = (String) keys1.nextElement();
        String value1 = "";
        String value2 = "";
        if (!propsFile2.containsKey(keyPro1)) {
          sbPres1.append(propsFile1.get(keyPro1)).append("\n");
        } else {
          // Values are the raw lines. Two lines under one key count as equal when they differ only
          // in whitespace, so a difference comes from a changed '=', ',' or ';', or from a pairing
          // made by optimizeProperties.
          value1 = propsFile1.getProperty(keyPro1);
          value2 = propsFile2.getProperty(keyPro1);
          // we also have to check if the two properties are different
          if (!((value2.replaceAll("\\s+", ""))
              .equals(value1.replaceAll("\\s+", "")))) {
            sbDiff.append("file1:" + value1).append("\n")
                .append("file2:").append(value2).append("\n\n");
          } else {
            if (bShowEqual) {
              sbEqu.append(propsFile1.get(keyPro1)).append("\n");
            }
          }
        }
      }

      // Then for the second file
      while (keys2.hasMoreElements()) {
        String keyPro2 = (String) keys2.nextElement();
        if (!propsFile1.containsKey(keyPro2)) {
          sbPres2.append(propsFile2.get(keyPro2)).append("\n");
        }
      }
      // Now we prepare the result file contents
      if (sbPres1.toString().length() > 5) {
        myFile.writeBytes("\n\nPresent in File1 :" + file1
            + " and absent in file2 " + file2 + ":\n");
        myFile.writeBytes("DEB-PRES_FILE1\n");
        myFile.writeBytes(sbPres1.toString());
        myFile.writeBytes("FIN-PRES_FILE1\n");
      }

      if (sbPres2.toString().length() > 5) {
        myFile.writeBytes("\n\nPresent in File2 :" + file2
            + " and absent in file1 " + file1 + ":\n");
        myFile.writeBytes("DEB-PRES_FILE2\n");
        myFile.writeBytes(sbPres2.toString());
        myFile.writeBytes("FIN-PRES_FILE2\n");
      }
      if (sbDiff.toString().length() > 5) {
        myFile.writeBytes("\n\nDifferent in File1 :" + file1 + " and in file2 "
            + file2 + ":\n\n");
        myFile.writeBytes("DEB-DIFF_FILE1_2\n");
        myFile.writeBytes(sbDiff.toString());
        myFile.writeBytes("FIN-DIFF_FILE1_2\n");
      }

      if (bShowEqual) {
        if (sbEqu.toString().length() > 5) {
          myFile.writeBytes("\n\nEqual in File1 :" + file1 + " and in File2 "
              + file2 + ":\n");
          myFile.writeBytes("DEB-EQU_FILE1_2\n");
          myFile.writeBytes(sbEqu.toString());
          myFile.writeBytes("FIN-EQU_FILE1_2\n");
        }
      } // End of if(bShowEqual)

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != myFile) {
        try {
          myFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return retVal;

  } // End of diffPropertiesLoaded

  /**
   * Use for a DOMXML file as an input
   *
   * @param file1
   *          file1
   * @param file2
   *          file 2
   * @param dirDiff
   *          diff directory where to store the generated File
   * @param bShowEqual
   *          if you want to include in the result file the entries present in
   *          both files
   * @return the difference file
   */
  public static File diffXml(String file1, String file2, String dirDiff,
      boolean bShowEqual) {
    System.out.println("DiffFiles.diffXml avant appel util.DOMXMLUtil");
    DOMXMLUtil myFile1 = new DOMXMLUtil();
    DOMXMLUtil myFile2 = new DOMXMLUtil();
    System.out.println("DiffFiles.diffXml apres appel util.DOMXMLUtil");

    myFile1.fillXpathExpression(file1);
    myFile2.fillXpathExpression(file2);
    System.out.println("DiffFiles.diffXml apres appel util.DOMXMLUtil.fillXpathExpression");

    // Entries of file1 matched to their nearest entry of file2
    HashMap<String, String> hmAdaptXml = null;
    RandomAccessFile myResultFile = null;

    File retVal = null;

    String fName1 = file1;
    String fName2 = file2;

    // We retrieve the filename if a path is present inside
    if (file1.lastIndexOf(File.separator) > 0) {
      fName1 = file1.substring(file1.lastIndexOf(File.separator) + 1);
    }
    if (file2.lastIndexOf(File.separator) > 0) {
      fName2 = file2.substring(file2.lastIndexOf(File.separator) + 1);
    }
    retVal = new File(dirDiff, fName1 + "_vs_" + fName2);

    // If the resulting file already exists, we destroy it
    if (retVal.exists()) {
      retVal.delete();
    }

    try {
      myResultFile = new RandomAccessFile(retVal, "rw");
      myResultFile.writeBytes("Difference between XML files :" + file1
          + " and " + file2 + "\n\n");
      StringBuilder sbPres1 = new StringBuilder();
      StringBuilder sbPres2 = new StringBuilder();
      StringBuilder sbDiff = new StringBuilder();
      StringBuilder sbEqu = new StringBuilder();
      StringBuilder sbEquOcc = new StringBuilder();

      // myHm values are used as occurrence counts per token. Each token found in both files has
      // one occurrence taken off each side; the remaining tokens are then paired or reported.
      Iterator<String> iterFile1 = myFile1.myHm.keySet().iterator();
      HashMap<String, Integer> hmToRemove = new HashMap<String, Integer>();
      HashMap<String, Integer> hmToRemove2 = new HashMap<String, Integer>();
      // We mark the mutual tokens as equal ...
      while (iterFile1.hasNext()) {
        String key1 = iterFile1.next();
        if (myFile2.myHm.containsKey(key1)) {
          // The count written here is taken before the shared occurrence is subtracted.
          sbEqu.append(key1).append(" with ").append(myFile1.myHm.get(key1))
              .append(" occurences").append("\n");
          // Now we prepare to remove one from the hashmap ...
          if (hmToRemove.containsKey(key1)) {
            // keySet yields each key once, so this count is always 1 at this point.
            hmToRemove.put(key1, hmToRemove.get(key1) + 1);
          } else {
            hmToRemove.put(key1, 1);
          }
          if (hmToRemove2.containsKey(key1)) {
            hmToRemove2.put(key1, hmToRemove2.get(key1) + 1);
          } else {
            hmToRemove2.put(key1, 1);
          }
        }
      } // End of while

      // We remove them from the 2 hashmap ...
      Set<String> keys1 = hmToRemove.keySet();
      for (String key1 : keys1) {
        int nbRemove1 = hmToRemove.get(key1).intValue();
        if (myFile1.myHm.get(key1).intValue() == nbRemove1) {
          // All the occurences of this element will be removed from the first
          // hashmap
          myFile1.myHm.remove(key1);
        } else {
          // Only a part of the occurences will be removed
          myFile1.myHm.put(key1, myFile1.myHm.get(key1) - nbRemove1);
        }
      } // End of for
      Set<String> keysHmToRemove2 = hmToRemove2.keySet();
      for (String key2 : keysHmToRemove2) {
        int nbRemove2 = hmToRemove2.get(key2);
        if (myFile2.myHm.get(key2).intValue() == nbRemove2) {
          // All the occurences of this element will be removed from the second
          // hashmap
          myFile2.myHm.remove(key2);
        } else {
          // Only a part of the occurences will be removed
          myFile2.myHm.put(key2, myFile2.myHm.get(key2) - nbRemove2);
        }
      } // End of for

      // We match the remaining entries to their nearest one and make the diff
      hmAdaptXml = optimizeHmXML(myFile1.myHm, myFile2.myHm);
      // The present-only lists are built after optimizeHmXML, so a paired token that lost its last
      // occurrence appears only in the "Different" section.
      for (String string : myFile1.myHm.keySet()) {
        if (!myFile2.myHm.containsKey(string)) {
          sbPres1.append(string).append("\n");
        }
      }

      for (String string : myFile2.myHm.keySet()) {
        if (!myFile1.myHm.containsKey(string)) {
          sbPres2.append(string).append("\n");
        }
      }
      // we search for the adapted xml tokens
      Set<String> sHmAdaptXml = hmAdaptXml.keySet();
      for (String string : sHmAdaptXml) {
        sbDiff.append("file1:" + string).append("\n").append(
            "file2:" + hmAdaptXml.get(string)).append("\n\n");
      }
      // Now we search for all the tokens present in both file1 and file2 but
      // with the number of occurences different
      Set<String> in1 = myFile1.myHm.keySet();
      for (String key1 : in1) {
        if (myFile2.myHm.containsKey(key1)) {
          if (myFile1.myHm.get(key1).intValue() != myFile2.myHm.get(key1).intValue()) {
            sbEquOcc.append(key1).append(" with ").append(
                myFile1.myHm.get(key1)).append(" occurences in ").append(file1)
                .append(" and ").append(myFile2.myHm.get(key1)).append(
                    " occurences in ").append(file2).append("\n\n");
          }
        }
      }

      // Writting the results ...

      if (sbPres1.toString().length() > 5) {
        myResultFile.writeBytes("\n\nPresent in File1 :" + file1
            + " and absent in file2 " + file2 + ":\n");
        myResultFile.writeBytes("DEB-PRES_FILE1\n");
        myResultFile.writeBytes(sbPres1.toString());
        myResultFile.writeBytes("FIN-PRES_FILE1\n");
      }

      if (sbPres2.toString().length() > 5) {
        myResultFile.writeBytes("\n\nPresent in File2 :" + file2
            + " and absent in file1 " + file1 + ":\n");
        myResultFile.writeBytes("DEB-PRES_FILE2\n");
        myResultFile.writeBytes(sbPres2.toString());
        myResultFile.writeBytes("FIN-PRES_FILE2\n");
      }

      if (sbDiff.toString().length() > 5) {
        myResultFile.writeBytes("\n\nDifferent in File1 :" + file1
            + " and in file2 " + file2 + ":\n");
        myResultFile.writeBytes("\n");
        myResultFile.writeBytes("DEB-DIFF_FILE1_2\n");
        myResultFile.writeBytes(sbDiff.toString());
        myResultFile.writeBytes("FIN-DIFF_FILE1_2\n");
      }
      if (bShowEqual) {
        if (sbEqu.toString().length() > 5) {
          myResultFile.writeBytes("\n\nEqual in File1 :" + file1
              + " and in File2 " + file2 + ":\n");
          myResultFile.writeBytes("DEB-EQU_FILE1_2\n");
          myResultFile.writeBytes(sbEqu.toString());
          myResultFile.writeBytes("FIN-EQU_FILE1_2\n");
        }
        if (sbEquOcc.toString().length() > 5) {
          myResultFile.writeBytes("\n\nEqual in File1 :" + file1
              + " and in File2 " + file2
              + " but with nb occurences different :\n");
          myResultFile.writeBytes("DEB-EQUOCC_FILE1_2\n");
          myResultFile.writeBytes(sbEquOcc.toString());
          myResultFile.writeBytes("FIN-EQUOCC_FILE1_2\n");
        }
      } // End of If(bShowEqual)

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != myResultFile) {
        try {
          myResultFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return retVal;
  }

  /**
   * Uses the same nearest-match pairing as optimizeProperties, applied to the tokens themselves,
   * and returns a map from each file1 token to its chosen file2 token. Both maps passed in are
   * changed: each pairing takes one occurrence off each side.
   */
  private static HashMap<String, String> optimizeHmXML(
      HashMap<String, Integer> hmXml1, HashMap<String, Integer> hmXml2) {
    Iterator<String> iterHm1 = hmXml1.keySet().iterator();
    Set<String> keys2 = hmXml2.keySet();
    Iterator<String> iter2 = null;
    HashMap<String, String> hmDiff = new HashMap<>();
    String s1 = "";
    HashMap<String, Integer> hmToRemove1 = new HashMap<String, Integer>();
    HashMap<String, Integer> hmToRemove2 = new HashMap<String, Integer>();
    while (iterHm1.hasNext()) {
      String key1 = iterHm1.next();
      if (!hmXml2.containsKey(key1)) {
        // We have to find the nearest from file2
        iter2 = keys2.iterator();
        s1 = null;
        String strKey1 = key1;
        String strFound = "";
        String strKeyFound = "";
        int nbChar = 0;
        while (iter2.hasNext()) {

          String key2 = iter2.next();
          // hmXml2 is not changed until the loop ends, so several file1 tokens may choose the same
          // file2 token. Each choice adds one to that token's removal count.
          if (!hmXml1.containsKey(key2)) {
            // We check the nb of common chars from the file2
            s1 = key2;
            int nbCommunChar = nbCommunChar(strKey1, s1);
            if (nbCommunChar > nbChar) {
              nbChar = nbCommunChar;
              strFound = s1;
              strKeyFound = key2;
            }
            // End of If nbCommunChar>nbChar
          }
          // End of While
        }
        if (nbChar > 1) {
          // If still interesting ...
          int nbCars = nbChar;
          // we check the previous char is not a part of the value previous
          // char is equal to space or = or ...
          String strc = strKey1.substring(nbCars - 1, nbCars);
          if ((strc.equalsIgnoreCase(" "))
              || (strc.equalsIgnoreCase("="))
              || (strc.equalsIgnoreCase(":"))) {

            // We build the properties if it is OK
            hmDiff.put(strKey1, strFound);

            // Now we prepare to remove one from the hashmap ...
            if (hmToRemove1.containsKey(key1)) {
              hmToRemove1.put(key1, hmToRemove1.get(key1) + 1);
            } else {
              hmToRemove1.put(key1, 1);
            }
            if (hmToRemove2.containsKey(strFound)) {
              hmToRemove2.put(strFound, hmToRemove2.get(strFound) + 1);
            } else {
              hmToRemove2.put(strFound, 1);
            }
          } // End of if strc.equalsIgnoreCase(" ")
        } // End of if nbChar > 1
      } // End of If !hmXml2.containsKey(key1)
    } // End of While iterHm1
    Set<String> keysHmToRemove1 = hmToRemove1.keySet();
    for (String key1 : keysHmToRemove1) {
      int nbRemove1 = hmToRemove1.get(key1).intValue();
      // A paired token with more than one occurrence stays in the map with its count lowered, so
      // it is also listed later as present only in file1.
      if (hmXml1.get(key1).intValue() == nbRemove1) {
        // All the occurences of this element will be removed from the first
        // hashmap
        hmXml1.remove(key1);
      } else {
        // Only a part of the occurences will be removed
        hmXml1.put(key1, hmXml1.get(key1) - nbRemove1);
      }
    } //End of for 
    Set<String> keysHmToRemove2 = hmToRemove2.keySet();
    for (String key2 : keysHmToRemove2) {
      int nbRemove2 = hmToRemove2.get(key2);
      if (hmXml2.get(key2).intValue() <= nbRemove2) {
        // All the occurences of this element will be removed from the second
        // hashmap
        hmXml2.remove(key2);
      } else {
        // Only a part of the occurences will be removed
        hmXml2.put(key2, hmXml2.get(key2) - nbRemove2);
      }
    } //End of for 
    return hmDiff;
  }

  public static void main(String[] args) {

    // The ignore pattern drops lines whose first non-blank character is '#' or ';'.
    diffTextFileLineByLine(
        "E:\\eclipse\\workspace\\jlpApis\\data\\file1.txt",
        "E:\\eclipse\\workspace\\jlpApis\\data\\file2.txt",
        "E:\\eclipse\\workspace\\jlpApis\\data", "^(\\s*(#|;))", true);

  } // End of main
} // End of class DiffFiles
