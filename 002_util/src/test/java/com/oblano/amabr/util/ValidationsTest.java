/*
 * Checks isValidNIB and isValidNIF on accepted and rejected sample numbers, and the messages of
 * the exceptions thrown by the validate forms.
 */
package com.oblano.amabr.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValidationsTest {

  @Test
  public void checksNIB() {
    assertTrue(Validations.isValidNIB("003501230000123456777"));
    // A number that differs from an accepted one only in its last digit is rejected.
    assertFalse(Validations.isValidNIB("003501230000123456778"));
    // This number has 20 digits, one short of the 21 in the accepted sample.
    assertFalse(Validations.isValidNIB("00000000000000000000"));
    assertFalse(Validations.isValidNIB("0035012300001234567A7"));
    try {
      Validations.validateNIB("000000000000000000000");
      fail();
    }
    catch (IllegalNIBException xE) {
      // The message quotes the number given.
      assertEquals("NIB '000000000000000000000' doesn't check.", xE.getMessage());
    }
  }

  @Test
  public void checksNIF() {
    assertTrue(Validations.isValidNIF("123456789"));
    assertTrue(Validations.isValidNIF("C00000000"));
    assertFalse(Validations.isValidNIF("123456780"));
    assertFalse(Validations.isValidNIF("023456789"));
    assertFalse(Validations.isValidNIF("12345678X"));
    assertFalse(Validations.isValidNIF("1234"));
    try {
      Validations.validateNIF("123456780");
      fail();
    }
    catch (IllegalNIFException xE) {
      assertTrue(xE.getMessage().indexOf("123456780") != -1);
    }
  }
}
