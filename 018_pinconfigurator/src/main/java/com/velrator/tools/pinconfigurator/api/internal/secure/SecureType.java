/*
 * Names three security types: SECURE, NON_SECURE and FLAT.
 */
package com.velrator.tools.pinconfigurator.api.internal.secure;

public enum SecureType {
  SECURE,
  NON_SECURE,
  FLAT
}
